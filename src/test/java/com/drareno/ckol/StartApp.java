/*
 * Walks the app's start without assertions. It builds Login, then follows each Intent the current
 * screen started, building its target with that Intent, and prints every screen's view tree to
 * standard output. At MainActivity it clicks each tab, ending on r0, prints after each click and
 * stops.
 */
package com.drareno.ckol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command of the README (not part of the test suite): launches Login as the launcher would,
 * follows the screen it opens, and prints what each screen shows, view by view, then each main tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(Login.class).setup().get();
		show(screen);
		Intent next;
		// The walk ends when nothing was started or the Intent names no explicit component.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(c, next).setup().get();
			show(screen);
			if (screen instanceof MainActivity) {
				for (int tab : new int[] { R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r0 }) {
					screen.findViewById(tab).performClick();
					ShadowLooper.idleMainLooper();
					show(screen);
				}
				break;
			}
		}
	}

	private static void show(Activity a) {
		System.out.println("=== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only the app's own resource ids get a name: their top 8 bits are the package byte 0x7f.
		// Other ids and views without an id stay unnamed.
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
		// A view with neither a name nor text is not printed, and its children keep the same
		// indent.
		if (name != null || (text != null && !text.isEmpty())) {
			System.out.println(indent + v.getClass().getSimpleName() + (name == null ? "" : " #" + name)
					+ (text == null ? "" : " \"" + text.replace('\n', ' ') + "\"")
					+ (v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [checked]" : ""));
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
