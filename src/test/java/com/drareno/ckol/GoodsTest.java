/*
 * Drives the goods screens end to end under Robolectric. Each test starts from the Productor_List
 * home screen, or from a screen built with the extras its caller would send. It clicks views,
 * follows the Intent each click starts into the next Activity, and checks toasts, view text and
 * the goods rows left in the database. Helpers seed the store directly through
 * DataBaseMethod.Addhp or raw ContentValues inserts, so stock, limits and movement documents exist
 * without going through the UI. Static fields the screens read are reset before the home screen is
 * built.
 */
package com.drareno.ckol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/** Goods jobs (issue 4), each started from the screen and extras its caller uses. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * Built fresh for every test; stockLimits builds it again after seeding so its b4 and b5
	 * captions count the new goods.
	 */
	Activity home;

	@Before
	public void setUp() {
		// These statics live for the whole JVM, so they are set here, before the first screen is
		// built, to keep one test's leftover values out of the next.
		Login.Width = 480;
		Img_chose.imgpath = "";
		home = Robolectric.buildActivity(Productor_List.class).setup().get();
	}

	/**
	 * Takes the Intent the given Activity started last, finds its target class by name and builds
	 * that Activity with the very same Intent, so extras arrive as the caller sent them; if
	 * nothing was started the null Intent makes this throw.
	 */
	static Activity go(Activity a) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/**
	 * Runs the main looper after the click so posted work such as toasts and started Intents is
	 * done before the test looks; returning the Activity lets calls chain as go(click(...)).
	 */
	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void set(Activity a, int id, String t) {
		((TextView) a.findViewById(id)).setText(t);
	}

	static String txt(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row view through the adapter and clicks it with both position and id set to pos,
	 * so the list must already hold at least pos + 1 rows.
	 */
	static ListView row(Activity a, int list, int pos) {
		ListView lv = a.findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return lv;
	}

	/**
	 * Seeds one goods row with name "n" + bm and barcode "t" + bm; stock, upper limit, lower limit
	 * and HPType come from the arguments. The fixed "4" and "2.5" are what detailsAndHistory's
	 * expected 2.0 and 20.0 are worked from.
	 */
	void hp(int id, String bm, String kc, String sx, String xx, int type) {
		new DataBaseMethod(home).Addhp(id, "n" + bm, bm, "t" + bm, "", "", "", "4", kc, "0", "", sx, xx, "2.5", "", "",
				"", "", "", "", "", 0, "", "", "", "", "", "", "", "", type, "", "");
	}

	/**
	 * Reads one column of the goods row with that id; throws if no such row exists.
	 */
	String col(String c, String id) {
		return (String) new DataBaseMethod(home).Gethp(new String[] { c }, id).get(0).get(c);
	}

	/**
	 * Opens its own connection to the app's database file, inserts one row from alternating
	 * column/value pairs and closes it again. Every value passes through String.valueOf, so ints
	 * are stored as text, and an odd number of arguments throws.
	 */
	void ins(String table, Object... kv) {
		SQLiteDatabase db = new DataBaseImport(home, "strorage_moblie_ol.db", null, 1).getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			cv.put((String) kv[i], String.valueOf(kv[i + 1]));
		db.insert(table, null, cv);
		db.close();
	}

	@Test
	public void addGoods() throws Exception {
		// Button b2 on the home screen opens the add form.
		Activity add = go(click(home, R.id.b2));
		set(add, R.id.name, "Apple 'red'");
		set(add, R.id.bm, "A1");
		set(add, R.id.tm, "6901");
		set(add, R.id.sx, "10.123456");
		set(add, R.id.xx, "5");
		set(add, R.id.res1, " r1 ");
		// The upper limit field keeps four decimals while typing: 10.123456 shows as 10.1234, cut
		// rather than rounded, since rounding would give 10.1235.
		assertEquals("10.1234", txt(add, R.id.sx));
		click(add, R.id.ok);
		// After a successful save the code field is emptied. The first new goods gets id -1, the
		// single quotes are gone from the name and the spaces around res1 are trimmed.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", txt(add, R.id.bm));
		assertEquals("Apple red", col("hpmc", "-1"));
		assertEquals("10.1234", col("hpsx", "-1"));
		assertEquals("r1", col("res1", "-1"));
		set(add, R.id.bm, "A2");
		click(add, R.id.ok);
		assertEquals("0", col("hpsx", "-2"));
	}

	@Test
	public void addRefusals() throws Exception {
		// An existing goods row with code A1, so the third save below hits a duplicate.
		hp(1, "A1", "0", "0", "0", 1);
		Activity add = go(click(home, R.id.b2));
		click(add, R.id.ok);
		assertEquals("货品编码不能为空", ShadowToast.getTextOfLatestToast());
		set(add, R.id.bm, "B1");
		set(add, R.id.sx, "5");
		set(add, R.id.xx, "5");
		// Equal limits are refused; the upper limit must be strictly greater than the lower.
		click(add, R.id.ok);
		assertEquals("货品上限要大于货品下限", ShadowToast.getTextOfLatestToast());
		set(add, R.id.bm, "A1");
		set(add, R.id.xx, "");
		// With the lower limit cleared, the limits pass and the duplicate code A1 is refused
		// instead.
		click(add, R.id.ok);
		assertEquals("货品已存在", ShadowToast.getTextOfLatestToast());
		// None of the three refused saves wrote a row; the count is only the seeded goods.
		assertEquals("1", new DataBaseMethod(home).GethpAmount());
	}

	@Test
	public void editGoods() throws Exception {
		hp(7, "E1", "3", "0", "0", 1);
		hp(8, "E2", "3", "0", "0", 1);
		// HpInfo is opened directly with the goods id as the "id" extra, the same way its callers
		// open it.
		Activity info = Robolectric.buildActivity(HpInfo.class, new Intent().putExtra("id", "7")).setup().get();
		Activity add = go(click(info, R.id.mod));
		assertEquals("修改货品信息", txt(add, R.id.title));
		set(add, R.id.bm, "E2");
		click(add, R.id.ok);
		// While editing, taking another goods' code is refused with its own message.
		assertEquals("编码已存在", ShadowToast.getTextOfLatestToast());
		set(add, R.id.bm, "E1");
		set(add, R.id.name, "changed");
		// Saving an edit returns to HpInfo, which shows the new name and the unchanged stock of 3.
		// The count stays at 2, so the row was updated in place and no new one was added.
		info = go(click(add, R.id.ok));
		assertEquals("changed", txt(info, R.id.name));
		assertEquals("3", txt(info, R.id.kc));
		assertEquals("2", new DataBaseMethod(home).GethpAmount());
	}

	@Test
	public void listSearchAndDelete() throws Exception {
		hp(1, "A", "1", "0", "0", 1);
		hp(2, "B", "1", "0", "0", 1);
		hp(3, "C", "1", "0", "0", 1);
		Activity list = go(click(home, R.id.b1));
		ListView lv = list.findViewById(R.id.hplist);
		assertEquals(3, lv.getAdapter().getCount());
		set(list, R.id.listtext, "tB");
		assertEquals(1, lv.getAdapter().getCount());
		set(list, R.id.listtext, "");
		// The delete button switches the list to picking. Rows 0 and 2 are picked, and the ok
		// button shows the count 2.
		click(list, R.id.del);
		row(list, R.id.hplist, 0);
		row(list, R.id.hplist, 2);
		assertEquals("确认(2)", txt(list, R.id.ok));
		click(list, R.id.ok);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete finishes asynchronously, so the test polls up to 100 × 50 ms, running the
		// looper each time, until the list is down to one row.
		for (int i = 0; i < 100 && lv.getAdapter().getCount() != 1; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("1", new DataBaseMethod(home).GethpAmount());
		assertEquals("B", col("hpbm", "2"));
	}

	/** Low/high stock lists; a limit of "0" or "" means none. */
	@Test
	public void stockLimits() throws Exception {
		// Goods 1 is short (1 < lower 5) and goods 2 is over (20 > upper 10). Goods 3 has no
		// limits, so even -3 in stock is not short. Goods 4 sits at 7, between 5 and 10, so it is
		// in neither list.
		hp(1, "LOW", "1", "0", "5", 1);
		hp(2, "HIGH", "20", "10", "0", 1);
		hp(3, "NONE", "-3", "0", "", 1);
		hp(4, "OK", "7", "10", "5", 1);
		home = Robolectric.buildActivity(Productor_List.class).setup().get();
		assertEquals("库存不足(1件)", txt(home, R.id.b4));
		assertEquals("库存过多(1件)", txt(home, R.id.b5));
		// Only goods 1 is listed as short and only goods 2 as over; each list holds exactly one
		// row.
		ListView lv = go(click(home, R.id.b4)).findViewById(R.id.hplist);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1", ((java.util.Map<?, ?>) lv.getAdapter().getItem(0)).get("id"));
		lv = go(click(home, R.id.b5)).findViewById(R.id.hplist);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("2", ((java.util.Map<?, ?>) lv.getAdapter().getItem(0)).get("id"));
	}

	/** Browse, add and go up; the path is the parent's path + "\" + name; both callers get the choice. */
	@Test
	public void categories() throws Exception {
		Activity lb = go(click(home, R.id.b3));
		click(lb, R.id.addlb);
		set(lb, R.id.lbed, "Food");
		// With no category open, Food and Tools are added at the top level; clicking row 0 then
		// opens Food, and Fruit is added inside it.
		click(lb, R.id.add);
		set(lb, R.id.lbed, "Tools");
		click(lb, R.id.add);
		row(lb, R.id.lblist, 0);
		set(lb, R.id.lbed, "Fruit");
		click(lb, R.id.add);
		row(lb, R.id.lblist, 0);
		assertEquals("Food\\Fruit", txt(lb, R.id.lbtext));
		// The up button drops the last path part, going from Food\Fruit back to Food.
		click(lb, R.id.up);
		assertEquals("Food", txt(lb, R.id.lbtext));

		Activity add = go(click(home, R.id.b2));
		set(add, R.id.bm, "F1");
		// The category picker started from the add form walks into Food and then Fruit. Its ok
		// returns to the form with the code F1 still filled in and the path in the category field.
		Activity pick = go(click(add, R.id.lbxz));
		row(pick, R.id.lblist, 0);
		row(pick, R.id.lblist, 0);
		add = go(click(pick, R.id.ok));
		assertEquals("F1", txt(add, R.id.bm));
		assertEquals("Food\\Fruit", txt(add, R.id.lb));
		click(add, R.id.ok);
		// The index is built as "01" for Food, the first top-level category, plus "01" for Fruit,
		// its first child. The backslash path is stored as well.
		assertEquals("0101", col("LBindex", "-1"));
		assertEquals("Food\\Fruit", col("lbs", "-1"));

		// The category screen is still at Food; its ok opens the goods list for that category,
		// titled Food. F1, filed under Food\Fruit, is counted there, so sub-categories are
		// included.
		Activity list = go(click(lb, R.id.ok));
		assertEquals("Food", txt(list, R.id.title));
		assertEquals(1, ((ListView) list.findViewById(R.id.hplist)).getAdapter().getCount());
	}

	@Test
	public void detailsAndHistory() throws Exception {
		hp(5, "D1", "8", "0", "0", 1);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// A stock-in document RK1 (mType 1) with a line of 3, and a stock check PD1 (mType 0)
		// whose line of 7 has mvddirect 2 against a book stock of 10.
		ins("tb_movem", "hpm_id", 1, "mvdh", "RK1", "mvdt", now, "mType", 1, "dwName", "ACME");
		ins("tb_movem", "hpm_id", 2, "mvdh", "PD1", "mvdt", now, "mType", 0);
		ins("tb_moved", "hpid", 5, "mid", 1, "msl", "3", "mvddt", now);
		ins("tb_moved", "hpid", 5, "mid", 2, "msl", "7", "bzkc", "10", "mvddirect", 2, "mvddt", now);
		Activity list = go(click(home, R.id.b1));
		row(list, R.id.hplist, 0);
		// Clicking the list row started HpInfo, so go follows that Intent.
		Activity info = go(list);
		assertEquals("D1", txt(info, R.id.bm));
		// 8 in stock × 2.5 gives a stock value of 20.0, and 8 ÷ 4 gives 2.0 in the second unit.
		assertEquals("20.0", txt(info, R.id.kcje));
		assertEquals("2.0", txt(info, R.id.kc2));
		Activity moved = go(click(info, R.id.look_moved));
		assertEquals(2, ((ListView) moved.findViewById(R.id.list)).getAdapter().getCount());
		// The movement list shows both lines, but only the stock-in line's 3 enters the quantity
		// and amount totals; the check line's 7 enters neither.
		assertEquals("3.0", txt(moved, R.id.znum));
		assertEquals("3.0", txt(moved, R.id.zje));
	}

	@Test
	public void photos() throws Exception {
		Activity add = go(click(home, R.id.b2));
		set(add, R.id.bm, "P1");
		Activity ic = go(click(add, R.id.img));
		// The photo button starts the camera for a result; the same request Intent is answered
		// twice, each time with an 8×6 bitmap in the "data" extra.
		click(ic, R.id.photo);
		IntentForResult r = shadowOf(ic).getNextStartedActivityForResult();
		Bitmap bm = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		shadowOf(ic).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		click(ic, R.id.photo);
		shadowOf(ic).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		// The title counts the photos taken against a maximum of 3.
		assertEquals("货品图片(2/3)", txt(ic, R.id.title));
		// Clicking the second thumbnail opens the viewer on photo 2 of 2. Moving left and deleting
		// leaves 1 of 1.
		Activity sw = go(click(ic, R.id.img2));
		assertEquals("2/2", txt(sw, R.id.title));
		click(sw, R.id.left);
		click(sw, R.id.del);
		assertEquals("1/1", txt(sw, R.id.title));
		ic = go(click(sw, R.id.back));
		add = go(click(ic, R.id.back));
		// After going back through the picker, the add form reports one photo.
		assertEquals("1张", txt(add, R.id.imgtext));
		click(add, R.id.ok);
		// The saved file name is the goods code plus "_" plus its position; only P1_0.jpg is
		// written, and no file is left for the deleted photo.
		assertEquals("P1_0.jpg", col("imgpath", "-1"));
		String dir = Environment.getExternalStorageDirectory() + "/drareno/img/";
		assertTrue(new File(dir + "P1_0.jpg").exists());
		assertTrue(!new File(dir + "P1_1.jpg").exists());
		Activity info = Robolectric.buildActivity(HpInfo.class, new Intent().putExtra("id", "-1")).setup().get();
		// With one photo, HpInfo shows only the first image slot.
		assertEquals(View.VISIBLE, info.findViewById(R.id.img1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.img2).getVisibility());
	}

	/** A photo whose EXIF says it is turned 90° is shown upright, and the turn buttons add to that. */
	@Test
	public void photoExifOrientation() throws Exception {
		String dir = Environment.getExternalStorageDirectory() + "/drareno/img/";
		new File(dir).mkdirs();
		// A 40×20 JPEG tagged as turned 90°, stored under the goods row with id 9 so HpInfo's
		// first image opens it.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir + "R1_0.jpg"));
		ExifInterface exif = new ExifInterface(dir + "R1_0.jpg");
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		ins("tb_hp", "id", 9, "hpbm", "R1", "imgpath", "R1_0.jpg");
		ImgSwitch sw = (ImgSwitch) go(click(Robolectric.buildActivity(HpInfo.class, new Intent().putExtra("id", "9")).setup().get(), R.id.img1));
		// Turning by 90° swaps the sides, so 40×20 is shown as 20×40. The left button adds another
		// 90°, bringing it back to 40×20.
		assertEquals("20x40", shown(sw));
		assertEquals("40x20", shown((ImgSwitch) click(sw, R.id.left)));
	}

	/** The image set last: ImageSwitcher puts it in getNextView(), whose index Robolectric's ViewAnimator shadow never moves. */
	static String shown(ImgSwitch sw) {
		Bitmap b = ((BitmapDrawable) ((ImageView) sw.imgsw.getNextView()).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void scanning() throws Exception {
		hp(1, "A", "1", "0", "0", 1);
		hp(2, "B", "1", "0", "0", 1);
		Activity list = go(click(home, R.id.b1));
		Activity cap = go(click(list, R.id.search));
		set(cap, R.id.ed, "tB");
		list = go(click(cap, R.id.ok));
		assertEquals("tB", txt(list, R.id.listtext));
		assertEquals(1, ((ListView) list.findViewById(R.id.hplist)).getAdapter().getCount());

		Activity add = go(click(home, R.id.b2));
		set(add, R.id.name, "kept");
		// Scanning from the add form fills only the barcode and keeps the name typed before.
		// Cancelling a later scan keeps the barcode already there.
		cap = go(click(add, R.id.scan));
		set(cap, R.id.ed, "777");
		add = go(click(cap, R.id.ok));
		assertEquals("777", txt(add, R.id.tm));
		assertEquals("kept", txt(add, R.id.name));
		add = go(click(go(click(add, R.id.scan)), R.id.cancel));
		assertEquals("777", txt(add, R.id.tm));

		// The "from" extra picks the screen a scan goes back to: 2 returns to Ruku_op and 4 to
		// Check_op, each with the code in "bar".
		for (int from : new int[] { 2, 4 }) {
			cap = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("from", from)).setup().get();
			set(cap, R.id.ed, "tA");
			Intent back = shadowOf(click(cap, R.id.ok)).getNextStartedActivity();
			assertEquals(from == 2 ? Ruku_op.class.getName() : Check_op.class.getName(), back.getComponent().getClassName());
			assertEquals("tA", back.getStringExtra("bar"));
		}
		cap = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("from", 4)).setup().get();
		// Cancelling a scan started with from 4 sends the "save" extra set to 1.
		Intent back = shadowOf(click(cap, R.id.cancel)).getNextStartedActivity();
		assertEquals(1, back.getIntExtra("save", 0));
	}

	@Test
	public void markedBackAsNew() throws Exception {
		// Goods 1 and 2 are marked exported (HPType 0) and goods 3 is not.
		hp(1, "A", "1", "0", "0", 0);
		hp(2, "B", "1", "0", "0", 0);
		hp(3, "C", "1", "0", "0", 1);
		// The back-marking screen lists only the two exported goods; row 1 is picked.
		Activity back = go(click(Robolectric.buildActivity(Other.class).setup().get(), R.id.hp_back));
		ListView lv = row(back, R.id.hplist, 1);
		assertEquals(2, lv.getAdapter().getCount());
		click(back, R.id.ok);
		// Only the picked goods 2 is set back to HPType 1, and the list refreshes to the one goods
		// still marked.
		assertEquals("1", col("HPType", "2"));
		assertEquals("0", col("HPType", "1"));
		assertEquals(1, lv.getAdapter().getCount());
	}
}
