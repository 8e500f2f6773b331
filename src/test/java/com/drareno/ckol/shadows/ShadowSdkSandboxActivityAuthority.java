package com.drareno.ckol.shadows;

/** SDK 35 ActivityThread.performLaunchActivity passes its null mSystemContext here under Robolectric. */
@org.robolectric.annotation.Implements(isInAndroidSdk = false,
    className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority")
public class ShadowSdkSandboxActivityAuthority {
  @org.robolectric.annotation.Implementation
  protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) {
    return false;
  }
}
