package com.drareno.ckol.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity answers getParent() from a field of its own, null unless a test sets it; a tab started by
 * MainActivity's LocalActivityManager gets the parent that was attached to it, as on a device.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
  @Implementation
  protected Activity getParent() {
    Activity parent = super.getParent();
    return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
  }
}
