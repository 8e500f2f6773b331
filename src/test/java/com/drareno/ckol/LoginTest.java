/*
 * Robolectric tests of how the app starts. Each test builds Login and reads the Intent it started
 * from the shadow, then builds MainActivity from that same Intent. MainActivity runs its tabs as
 * child activities of its LocalActivityManager, and tab() reads the current one after each radio
 * click. The password test writes the config preferences before Login is built, because Login is
 * set up against them. The back test sends a full key press and idles the main looper so the
 * dialog and the finish take effect.
 */
package com.drareno.ckol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.drareno.ckol.helper.PwdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: the start (Login -> MainActivity and its tabs) and the password gate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void startOpensMainWithItsTabs() {
		// setup() runs create, start and resume, so with no saved login Login must already be
		// finishing here, with the static screen size and isdateup filled in.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.isFinishing() && Login.Width > 0 && Login.Height > 0 && Login.isdateup);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Building MainActivity from the started Intent keeps whatever extras Login put on it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.radio0.isChecked());
		// The first tab's button text carries the goods count, which is 0 on an empty database.
		assertEquals("货品列表\n\n共0种货品", ((TextView) tab(main).findViewById(R.id.b1)).getText().toString());
		// A radio click swaps the current child activity, so tab(main) is read again after each
		// click.
		main.findViewById(R.id.r1).performClick();
		assertEquals("新建\n入库单据", ((TextView) tab(main).findViewById(R.id.b1)).getText().toString());
		main.findViewById(R.id.r4).performClick();
		assertTrue(tab(main) instanceof Other);
	}

	@Test
	public void passwordGate() {
		// commit() writes synchronously, so Login sees islogin and the hashed password when it is
		// set up and stays on its password form.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("pwd", new PwdHelper().createMD5("abc123")).commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText pwd = (EditText) login.findViewById(R.id.pwd);
		// One character off the stored password, so this try must toast, start nothing and leave
		// Login open.
		pwd.setText("abc124");
		login.findViewById(R.id.logok).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		pwd.setText("abc123");
		login.findViewById(R.id.logok).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Back on the main screen asks first; 否 keeps the app open, 是 closes it. */
	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Negative first, then positive, one dialog per pass, so only the second answer may finish
		// the activity.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// Down and up together make one back press, and idling the looper lets the dialog
			// appear before its button is read.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			ShadowLooper.idleMainLooper();
			assertFalse(main.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(main.isFinishing());
	}

	private static Activity tab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
