/*
 * Robolectric tests of the unit (DW) screens and the Other tab's settings, walked as chains of
 * activities. go() takes the Intent the previous screen started, checks its target and builds it,
 * so every step also asserts where the app went. State is shared through the application's
 * SharedPreferences (config, MyDB), the database behind DataBaseOperateMethod, and static fields
 * such as MainActivity.where that must be set before a screen is built. Contacts is registered as
 * the contacts provider so that picking a contact returns fixed rows.
 */
package com.drareno.ckol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

/** Issue 7: units and the settings of the Other tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void units() throws Exception {
		MainActivity m = main(0);
		click(m, R.id.dw);
		DW_list list = go(m, DW_list.class);
		click(list, R.id.pref);
		Add_DW add = go(list, Add_DW.class);
		// Saving with an empty name is refused, and that toast is checked before any name is
		// typed.
		click(add, R.id.save);
		toast("单位名称不能不为空");
		type(add, R.id.name, "甲公司");
		click(add, R.id.save);
		toast("添加单位成功");
		// Add_DW reads the picked contact through this provider: the assertion further down
		// expects its name and both of its numbers in the form.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		click(add, R.id.tong);
		// Returning the pick Intent with contact 7 as its data acts as the user's choice of that
		// contact.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		type(add, R.id.name, "乙公司");
		click(add, R.id.save);
		click(add, R.id.back);
		list = go(add, DW_list.class);
		// Two units, 甲 and 乙, were saved, so the list shows 2 rows, and typing 乙 into the search
		// field filters it to 1.
		assertEquals(2, rows(list));
		type(list, R.id.listtext, "乙");
		assertEquals(1, rows(list));
		row(list, 0);
		DW_info info = go(list, DW_info.class);
		assertEquals("乙公司 张三 010-1234 138", text(info, R.id.name, R.id.lxr, R.id.tel, R.id.phone));
		// Editing from DW_info goes through Add_DW and comes back to DW_info showing the new name.
		click(info, R.id.alter);
		add = go(info, Add_DW.class);
		type(add, R.id.name, "丙公司");
		click(add, R.id.save);
		info = go(add, DW_info.class);
		assertEquals("丙公司", text(info, R.id.name));
		click(info, R.id.back);
		list = go(info, DW_list.class);
		deleteFirstRow(list, "确认");
		assertEquals(1, rows(list));
		// op_type 0 on the Intent. The unit picked in DW_chose is written back into Add_DJ's dw
		// field.
		Add_DJ dj = start(Add_DJ.class, new Intent().putExtra("op_type", 0));
		click(dj, R.id.dwlayout);
		DW_chose chose = go(dj, DW_chose.class);
		row(chose, 0);
		assertEquals("丙公司", text(go(chose, Add_DJ.class), R.id.dw));
	}

	@Test
	public void parameters() throws Exception {
		Other o = other();
		click(o, R.id.parameter);
		Parameter p = go(o, Parameter.class);
		click(p, R.id.res_layout);
		Parameter_Pref pref = go(p, Parameter_Pref.class);
		type(pref, R.id.res1, "颜色");
		click(pref, R.id.ok);
		toast("保存成功");
		// Renaming the first extra field shows up in a freshly built Add, while the second label
		// keeps its default.
		assertEquals("颜色 扩展字段2", text(start(Add.class, null), R.id.res1_text, R.id.res2_text));
		click(pref, R.id.back);
		p = go(pref, Parameter.class);
		click(p, R.id.ruku_layout);
		Add_OperateType t = go(p, Add_OperateType.class);
		assertEquals("入库类型设置", text(t, R.id.title));
		click(t, R.id.add);
		// The inputs run empty, new, duplicate. The empty-input toast is found with showedToast
		// because later toasts replace the latest one, and the duplicate leaves a single row.
		for (String s : new String[] { "", "采购入库", "采购入库" }) {
			type(t, R.id.ed, s);
			click(t, R.id.save);
		}
		assertTrue(ShadowToast.showedToast("请输入类型"));
		toast("类型名存在");
		assertEquals(1, rows(t));
		deleteFirstRow(t, "删除");
		assertEquals(0, rows(t));
		click(t, R.id.back);
		p = go(t, Parameter.class);
		click(p, R.id.chuku_layout);
		assertEquals("出库类型设置", text(go(p, Add_OperateType.class), R.id.title));
		click(p, R.id.back);
		next(p, MainActivity.class);
	}

	@Test
	public void password() {
		Other o = other();
		click(o, R.id.login_but);
		Pwd_prefer p = go(o, Pwd_prefer.class);
		assertEquals("请输入新密码：", text(p, R.id.text));
		// Too short (5 digits), then 123456 with a mismatching 654321, then 123456 twice, which is
		// accepted and returns to MainActivity.
		for (String s : new String[] { "12345", "123456", "654321", "123456", "123456" }) {
			type(p, R.id.pwd_ed, s);
			click(p, R.id.go);
		}
		assertTrue(ShadowToast.showedToast("密码至少为6位"));
		toast("两次密码输入不一致，请重新输入。");
		next(p, MainActivity.class);
		// The stored pwd is a fixed hash string, not the typed text. Once it is set, Login shows
		// its password form with the logok button.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", prefs("config").getString("pwd", ""));
		assertNotNull(start(Login.class, null).findViewById(R.id.logok));
		o = other();
		click(o, R.id.login_but);
		p = go(o, Pwd_prefer.class);
		// With a password saved, the screen first asks for the old one. A wrong entry keeps
		// islogin on, and the right one turns it off.
		assertEquals("请输入原密码：", text(p, R.id.text));
		type(p, R.id.pwd_ed, "1234567");
		click(p, R.id.go);
		toast("密码错误");
		assertTrue(prefs("config").getBoolean("islogin", false));
		type(p, R.id.pwd_ed, "123456");
		click(p, R.id.go);
		next(p, MainActivity.class);
		assertFalse(prefs("config").getBoolean("islogin", true));
	}

	/** The back key goes one step back: from the password's confirm step, out of the types' delete mode. */
	@Test
	public void backKeyStepsBack() {
		Pwd_prefer p = start(Pwd_prefer.class, null);
		type(p, R.id.pwd_ed, "123456");
		// One accepted entry moves the screen to its confirm step, and back returns to the first
		// prompt instead of closing.
		click(p, R.id.go);
		back(p);
		assertFalse(p.isFinishing());
		assertEquals("请输入新密码：", text(p, R.id.text));
		Add_OperateType t = start(Add_OperateType.class, new Intent().putExtra("from", 1));
		// A long press puts the types list into delete mode. The first back leaves that mode and
		// hides butlayout, and the second leaves for Parameter.
		list(t).getOnItemLongClickListener().onItemLongClick(list(t), null, 0, 0);
		back(t);
		assertFalse(t.isFinishing());
		assertEquals(View.GONE, t.findViewById(R.id.butlayout).getVisibility());
		back(t);
		next(t, Parameter.class);
	}

	@Test
	public void fuzzyBarcodeMatch() {
		// Only a 13-digit barcode is stored. 4567 sits inside it, so it matches only while fuzzy
		// matching is on.
		db().insert_into("tb_hp", new String[] { "hpmc", "hptm", "CurrKC" }, new String[] { "苹果", "6901234567890", "5" });
		click(other(), R.id.match_but);
		toast("开启模糊匹配");
		// op_type is static and no Add_DJ is built here, so it is set before the scan screens are
		// built.
		Add_DJ.op_type = 0;
		Intent bar = new Intent().putExtra("bar", "4567");
		assertEquals("苹果", text(start(Ruku_op.class, bar), R.id.mc));
		assertEquals("苹果", text(start(Check_op.class, bar), R.id.mc));
		// The same button toggles, so this second click turns matching off and the lookup for 4567
		// reports the goods as missing.
		click(other(), R.id.match_but);
		toast("关闭模糊匹配");
		start(Check_op.class, bar);
		toast("货品不存在");
	}

	@Test
	public void background() throws Exception {
		Other o = other();
		click(o, R.id.bg_pref);
		GridView g = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview);
		// Grid item 1 picks a built-in background, and MainActivity then shows a bitmap created
		// from logbg.
		g.performItemClick(null, 1, 1);
		MainActivity m = go(o, MainActivity.class);
		assertEquals(R.drawable.logbg, shadowOf(((BitmapDrawable) m.mainlayout.getBackground()).getBitmap()).getCreatedFromResId());
		o = other();
		click(o, R.id.bg_pref);
		// Answering yes takes the own-picture path. The pick Intent wraps a crop Intent whose
		// output size must equal the screen size Login stored.
		yes();
		Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		Intent crop = pick.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Login.Width + "x" + Login.Height, crop.getIntExtra("outputX", 0) + "x" + crop.getIntExtra("outputY", 0));
		// Writing cache.jpg under PATH before the result arrives lets the picture step find a
		// file. bg then becomes -1, and MainActivity draws from bg_cache/bg.jpg, which is deleted
		// at the end.
		Files.write(new File(o.PATH + "cache.jpg").toPath(), new byte[] { 1, 2, 3 });
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(-1, prefs("config").getInt("bg", 0));
		File bg = new File("data/data/com.drareno.ckol/bg_cache/bg.jpg");
		m = go(o, MainActivity.class);
		assertEquals(bg.getPath(), shadowOf(((BitmapDrawable) m.mainlayout.getBackground()).getBitmap()).getCreatedFromPath());
		assertTrue(bg.delete());
	}

	@Test
	public void clearAllData() {
		db().Add_DW(0, "甲公司", "", "", "", "", "", "", "", "", "", "");
		// The counters are set to non-reset values first so the reset is visible: after clearing
		// they read 1, 1 and -1.
		prefs("MyDB").edit().putString("ruku_start", "7").putString("check_start", "3").putInt("id", 9).commit();
		click(other(), R.id.del_data);
		yes();
		toast("清空成功");
		assertEquals(0, db().Gt_cp(0, new String[] { "id" }).size());
		SharedPreferences my = prefs("MyDB");
		assertEquals("1 1 -1", my.getString("ruku_start", "") + " " + my.getString("check_start", "") + " " + my.getInt("id", 0));
	}

	@Test
	public void helpAndAbout() {
		MainActivity m = main(0);
		click(m, R.id.title);
		Helper h = go(m, Helper.class);
		assertTrue(text(h, R.id.content).contains("离线"));
		click(h, R.id.back);
		next(h, MainActivity.class);
		Other o = other();
		click(o, R.id.help);
		assertEquals("使用帮助", text(go(o, Helper_user.class), R.id.title));
	}

	@Test
	public void updateAndFeedback() {
		MainActivity m = main(4);
		click(m.getLocalActivityManager().getCurrentActivity(), R.id.update);
		// Idling runs what the update click posted to the main looper before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		toast("没有更新");
		click(m, R.id.feedback);
		toast("离线版不提供意见反馈");
	}

	@Test
	public void downloadPromptAtMostEveryThreeDays() {
		// The prompt shows on the first start. With the stored date 2 days back no new dialog
		// appears, so the latest is still d. With it 4 days back a new one shows.
		MainActivity m = main(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.bt_go).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://zhushou.360.cn/detail/index/soft_id/1765079", web.getAction() + " " + web.getDataString());
		daysAgo(2);
		main(0);
		assertSame(d, ShadowDialog.getLatestDialog());
		daysAgo(4);
		main(0);
		assertNotSame(d, ShadowDialog.getLatestDialog());
		Other o = other();
		click(o, R.id.bt_morehp);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_go).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(o).getNextStartedActivity().getAction());
	}

	/** Contact 7 with a home and a mobile number. */
	public static class Contacts extends ContentProvider {
		/**
		 * A single provider answers both lookups. A path containing phones gets two phone rows:
		 * type 1 with 010-1234 and type 2 with 138. Any other path gets one contact row, 张三 with
		 * id 7. The projection, selection and order arguments are ignored.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			boolean phones = u.getPath().contains("phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] { "data2", "data1" } : new String[] { "display_name", "_id" });
			c.addRow(phones ? new Object[] { 1, "010-1234" } : new Object[] { "张三", 7 });
			if (phones)
				c.addRow(new Object[] { 2, "138" });
			return c;
		}

		/**
		 * These members do nothing. onCreate returns true so the provider counts as loaded.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void daysAgo(int days) {
		// %tF gives the date and %<tT reuses the same argument for the time, as yyyy-MM-dd
		// HH:mm:ss. 86400000 ms is one day, and the long literal keeps days times it from
		// overflowing int.
		SharedPreferencesHelper.setDate(RuntimeEnvironment.getApplication(),
				String.format("%tF %<tT", System.currentTimeMillis() - days * 86400000L));
	}

	private static MainActivity main(int where) {
		// where is static and picks the opening tab, so it is set before the build. 4 is the Other
		// tab, which other() relies on.
		MainActivity.where = where;
		return start(MainActivity.class, null);
	}

	private static Other other() {
		return (Other) main(4).getLocalActivityManager().getCurrentActivity();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static DataBaseOperateMethod db() {
		return new DataBaseOperateMethod(RuntimeEnvironment.getApplication());
	}

	private static Intent next(Activity from, Class<?> c) {
		// Takes the next started Intent off the shadow's queue. If nothing was started, i is null
		// and the next line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static <T extends Activity> T go(Activity from, Class<T> c) {
		return start(c, next(from, c));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void back(Activity a) {
		// Down then up make one back press, and idling lets any dialog or finish it triggers take
		// effect.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int... ids) {
		String s = "";
		for (int id : ids)
			s += " " + ((TextView) a.findViewById(id)).getText();
		// Single spaces join the texts, and substring(1) drops the leading space, so at least one
		// id is required.
		return s.substring(1);
	}

	private static void toast(String s) {
		assertEquals(s, ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(Activity a) {
		// Add_OperateType keeps its list under list, and the other screens used here keep theirs
		// under hplist.
		return (ListView) a.findViewById(a instanceof Add_OperateType ? R.id.list : R.id.hplist);
	}

	private static int rows(Activity a) {
		return list(a).getAdapter().getCount();
	}

	private static void row(Activity a, int pos) {
		ListView l = list(a);
		// A real row view from the adapter is passed so that listeners reading it work. Position
		// and id are both pos.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long press, tick row 0, confirm; the worker reports back on the ok button. */
	private static void deleteFirstRow(Activity a, String ok) throws InterruptedException {
		ListView l = list(a);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		row(a, 0);
		// The ok button reads its label followed by the number of ticked rows in brackets.
		assertEquals(ok + "(1)", text(a, R.id.ok));
		click(a, R.id.ok);
		yes();
		// The delete finishes off the main thread. This polls up to 100 times at 50 ms, about 5 s,
		// idling the looper each time, until the count reads 0.
		for (int n = 0; n < 100 && !text(a, R.id.ok).equals(ok + "(0)"); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ok + "(0)", text(a, R.id.ok));
	}
}
