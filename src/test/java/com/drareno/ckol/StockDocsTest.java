/*
 * Drives the stock-in and stock-out document screens under Robolectric and checks views, stock
 * levels (CurrKC) and tb_movem rows. Every test walks the app screen by screen: go builds an
 * activity and stores it in a, the other helpers act on a, and next builds whatever activity a
 * last started. Static fields on Add_DJ, Ruku_op and History_DJ carry state between screens and
 * would leak between tests, so setUp resets them. doc and unsaved chain the whole path of opening
 * a tab, adding one line of goods -1 and returning to the document.
 */
package com.drareno.ckol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Stock-in (Ruku) and stock-out (Exit) documents, through the screens as the tabs join them. */
@RunWith(RobolectricTestRunner.class)
public class StockDocsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	DataBaseOperateMethod op = new DataBaseOperateMethod(ctx);
	/**
	 * Date part of generated document numbers, so R + today + 0001 is the first stock-in number of
	 * the day.
	 */
	String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * The current screen, reassigned by go and so by open and next.
	 */
	Activity a;

	@Before
	public void setUp() {
		// Goods -1 starts at stock 10 with a big unit holding 12; goods -2 starts at stock 5 and
		// has no big unit.
		String[] c = { "id", "hpmc", "hpbm", "hptm", "CurrKC", "rkckj", "jldw", "jldw2", "bignum" };
		op.insert_into("tb_hp", c, new String[] { "-1", "螺丝", "B01", "6901", "10", "2", "个", "箱", "12" });
		op.insert_into("tb_hp", c, new String[] { "-2", "螺母", "B02", "6902", "5", "1", "个", "", "" });
		op.Add_DW(0, "甲公司", "", "", "", "", "", "", "", "", "", "");
		op.insert_into("tb_conf", new String[] { "GID", "ItemV", "ord" }, new String[] { "入库类型", "采购入库", "1" });
		// Line list shared by the document and line screens; left over lines would change totals
		// and counts in the next test.
		Add_DJ.ls.clear();
		Ruku_op.id = "";
		History_DJ.save = false;
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views and listeners are
	 * ready.
	 */
	Activity go(Class<? extends Activity> c, Intent i) {
		return a = Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Throws if the current screen started nothing, because the intent is then null.
	 */
	Activity next() throws Exception {
		Intent n = shadowOf(a).getNextStartedActivity();
		return go(Class.forName(n.getComponent().getClassName()).asSubclass(Activity.class), n);
	}

	/** Opens the screen that button b of a tab (or of Other) starts. */
	Activity open(Class<? extends Activity> tab, int b) throws Exception {
		go(tab, new Intent());
		click(b);
		return next();
	}

	/**
	 * Idling the main looper runs posted work before the caller asserts on the result.
	 */
	void click(int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	String txt(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void set(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Builds the row view for position p and passes p as both position and id, as a real tap
	 * would.
	 */
	ListView row(int list, int p) {
		ListView l = (ListView) a.findViewById(list);
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		ShadowLooper.idleMainLooper();
		return l;
	}

	void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The hardware back key, pressed and released. */
	void backKey() {
		// Both the down and the up event are sent, so handlers on either action see the key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Ruku_op of goods -1 in stock-in add mode. */
	void line() {
		// Ruku_op reads the mode and the goods id from these statics, so they must be set before
		// it is built.
		Add_DJ.op_type = 0;
		Ruku_op.id = "-1";
		go(Ruku_op.class, new Intent());
	}

	String kc(String id) {
		// Stock comes back as text, e.g. 14.0 after a stock-in of 4 onto 10.
		return (String) new DataBaseMethod(ctx).Gethp(new String[] { "CurrKC" }, id).get(0).get("CurrKC");
	}

	String movem(String col) {
		// Reads only the first tb_movem row, which is enough because these tests save at most one
		// document.
		return (String) op.Gt_MovemSQL("", new String[] { col }, new String[] { col }).get(0).get(col);
	}

	/** A document of one line of goods -1, made from the tab's b1 and saved. */
	void doc(Class<? extends Activity> tab, String dh, String qty) throws Exception {
		unsaved(tab, dh, qty);
		click(R.id.ok);
	}

	/** The same document, back on its screen before it is saved. */
	void unsaved(Class<? extends Activity> tab, String dh, String qty) throws Exception {
		open(tab, R.id.b1);
		set(R.id.dh, dh);
		// Must be set before addhp, so the line screen opens on goods -1 instead of asking for
		// goods.
		Ruku_op.id = "-1";
		click(R.id.addhp);
		next();
		set(R.id.rk, qty);
		click(R.id.save);
		// Back returns to the document screen, which next builds again with the new line.
		click(R.id.back);
		next();
	}

	@Test
	public void newDocumentTakesNumberUnitAndType() throws Exception {
		open(Ruku.class, R.id.b1);
		// Saving without a document number is refused with a toast.
		click(R.id.ok);
		assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
		click(R.id.dhlayout);
		// The number screen's ok sends back the generated number, the first of today.
		next();
		click(R.id.ok);
		next();
		assertEquals("R" + today + "0001", txt(R.id.dh));
		click(R.id.dwlayout);
		next();
		row(R.id.hplist, 0);
		next();
		assertEquals("甲公司", txt(R.id.dw));
		click(R.id.typelayout);
		// Item 0 is the only stock-in type seeded in setUp.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("采购入库", txt(R.id.type));
	}

	@Test
	public void addLinesByChoiceAndScanThenDeleteOne() throws Exception {
		open(Ruku.class, R.id.b1);
		set(R.id.dh, "R1");
		click(R.id.addhp);
		next();
		click(R.id.bmlayout);
		next();
		((HP_chose) a).mthread.join(5000);
		ShadowLooper.idleMainLooper();
		row(R.id.hplist, 1);
		next();
		assertEquals("B01", txt(R.id.bm));
		// ck switches the line to the big unit: 2 boxes × 12 = 24 units, and 24 × 2 = 48 in total.
		a.findViewById(R.id.ck).performClick();
		set(R.id.rk, "2");
		assertEquals("24", txt(R.id.num2));
		assertEquals("48", txt(R.id.zj));
		click(R.id.save);
		// Scanning barcode 6902 picks goods -2 without the list.
		click(R.id.scan);
		next();
		set(R.id.ed, "6902");
		click(R.id.ok);
		next();
		assertEquals("B02", txt(R.id.bm));
		set(R.id.rk, "3");
		click(R.id.save);
		click(R.id.back);
		next();
		assertEquals("2", txt(R.id.hp_total));
		// The document total counts small units: 24 from the box line plus 3.
		assertEquals("27", txt(R.id.total));
		click(R.id.added);
		next();
		// In delete mode a row is marked first and removed on ok, leaving only goods -2.
		click(R.id.del);
		row(R.id.dwlist, 0);
		click(R.id.ok);
		assertEquals(1, Add_DJ.ls.size());
		assertEquals("-2", Add_DJ.ls.get(0).get("id"));
	}

	@Test
	public void saveMovesStockAndTabsShowTheirLastDocument() throws Exception {
		doc(Ruku.class, "R1", "4");
		// 10 in stock plus 4 taken in gives 14.0; the exit of 3 below leaves 11.0.
		assertEquals("14.0", kc("-1"));
		assertEquals("1A4A8.0", movem("hpDetails"));
		doc(Exit.class, "C1", "3");
		assertEquals("11.0", kc("-1"));
		go(Ruku.class, new Intent());
		// Each tab's b2 shows the number of its own last document.
		assertEquals("上一笔单据\nR1", txt(R.id.b2));
		go(Exit.class, new Intent());
		assertEquals("上一笔单据\nC1", txt(R.id.b2));
	}

	@Test
	public void lastDocumentAlterEditAndDeleteLine() throws Exception {
		doc(Ruku.class, "R1", "4");
		open(Ruku.class, R.id.b2);
		click(R.id.alter_dj);
		next();
		set(R.id.jbr, "张三");
		click(R.id.ok);
		confirm();
		assertEquals("张三", movem("jbr"));
		click(R.id.back);
		next();
		row(R.id.list, 0);
		next();
		set(R.id.rk, "6");
		click(R.id.save);
		assertEquals("16.0", kc("-1"));
		next();
		click(R.id.del);
		row(R.id.list, 0);
		click(R.id.ok);
		confirm();
		((DJ_last) a).mthread.join(5000);
		ShadowLooper.idleMainLooper();
		assertEquals("10.0", kc("-1"));
		assertEquals(0, op.Gt_MovemSQL("", new String[] { "mvdh" }, new String[] { "mvdh" }).size());
	}

	@Test
	public void historyShowsDetailsAndLongPressDeletes() throws Exception {
		doc(Ruku.class, "R1", "4");
		open(Ruku.class, R.id.b5);
		row(R.id.todaylist, 0);
		next();
		assertEquals("R1", txt(R.id.dh));
		assertEquals("4.0", txt(R.id.zs));
		click(R.id.back);
		ListView l = (ListView) next().findViewById(R.id.todaylist);
		// A point 5 pixels inside the first row, so the touch lands on it.
		float y = l.getChildAt(0).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Holding for a second of looper time lets the long-press timeout fire before the release.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The long press opens a popup instead of leaving the screen; its b1 then deletes the
		// document and its movement rows.
		assertFalse(a.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.b1).performClick();
		confirm();
		assertEquals(0, op.Gt_MovemSQL("", new String[] { "mvdh" }, new String[] { "mvdh" }).size());
		assertEquals(0, op.Gt_Moved("1", new String[] { "msl" }).size());
	}

	@Test
	public void movementDetailsOfTypeAndOfGoods() throws Exception {
		doc(Exit.class, "C1", "3");
		open(Exit.class, R.id.b3);
		// b3 lists the movements of the tab's own type: one stock-out of 3.
		assertEquals("出库明细", txt(R.id.title));
		assertEquals(1, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("3.0", txt(R.id.znum));
		go(HpInfo.class, new Intent().putExtra("id", "-1"));
		// look_moved opens the movement details of a single goods item.
		click(R.id.look_moved);
		next();
		assertEquals("0.0", txt(R.id.znum));
		assertEquals("3.0", txt(R.id.zje));
	}

	@Test
	public void unexportedListOpensExport() throws Exception {
		doc(Ruku.class, "R1", "4");
		open(Ruku.class, R.id.b4);
		assertEquals(1, ((ListView) a.findViewById(R.id.dwlist)).getAdapter().getCount());
		click(R.id.add);
		// In the unexported list, add leads on to the export screen.
		assertEquals(Export_DJ.class, next().getClass());
	}

	@Test
	public void exportedDocumentMarkedBack() throws Exception {
		doc(Ruku.class, "R1", "4");
		// The document is marked as exported so that dj_back can list it and set DJType back to
		// -1.
		op.Update_DJtype(movem("hpm_id"));
		open(Other.class, R.id.dj_back);
		row(R.id.list, 0);
		click(R.id.ok);
		assertEquals("-1", movem("DJType"));
	}

	@Test
	public void stockOutRefusedBeyondStockAndComesBackOnLineDelete() throws Exception {
		open(Exit.class, R.id.b1);
		set(R.id.dh, "C1");
		Ruku_op.id = "-1";
		click(R.id.addhp);
		next();
		set(R.id.rk, "11");
		// 11 is more than the stock of 10, so saving the line is refused and no line is added.
		click(R.id.save);
		assertEquals("库存数不足", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Add_DJ.ls.size());
		doc(Exit.class, "C2", "10");
		// Taking out all 10 leaves 0.0; deleting that line of the last document gives the 10 back.
		assertEquals("0.0", kc("-1"));
		open(Exit.class, R.id.b2);
		click(R.id.del);
		row(R.id.list, 0);
		click(R.id.ok);
		confirm();
		((DJ_last) a).mthread.join(5000);
		assertEquals("10.0", kc("-1"));
	}

	@Test
	public void numberingSkipsUsedNumbersAndStopsWhenTooLong() throws Exception {
		// Takes number 0001 of today, so with start 1 and 4 digits numbering moves on to 0002.
		op.insert_into("tb_movem", new String[] { "mvdh" }, new String[] { "R" + today + "0001" });
		ctx.getSharedPreferences("MyDB", 0).edit().putBoolean("dh_pref", true).putString("ws", "4")
				.putString("ruku_start", "1").putString("ruku_date", today).commit();
		go(Add_DJ.class, new Intent().putExtra("op_type", 0));
		assertEquals("R" + today + "0002", txt(R.id.dh));
		op.insert_into("tb_movem", new String[] { "mvdh" }, new String[] { "R" + today + "9" });
		// With one digit and start 9, a number that is already taken leaves nothing that fits, so
		// the number stays empty and a toast asks for a new rule.
		ctx.getSharedPreferences("MyDB", 0).edit().putString("ws", "1").putString("ruku_start", "9").commit();
		go(Add_DJ.class, new Intent().putExtra("op_type", 0));
		assertEquals("", txt(R.id.dh));
		assertEquals("编码规则超出范围，请重新设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void numberRuleRefusesNegativeAndTooLongStart() {
		Add_DJ.op_type = 0;
		// Each pair of start and digit count is refused with its toast, and no preview number is
		// shown.
		String[][] cases = { { "-1", "4", "起始编号和位数不能为负数" }, { "123", "2", "起始编号的长度大于位数" } };
		for (String[] c : cases) {
			ctx.getSharedPreferences("MyDB", 0).edit().putBoolean("dh_pref", true).putString("start", c[0]).putString("ws", c[1]).commit();
			go(Dh_pref.class, new Intent());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertEquals("", txt(R.id.eddh));
		}
		ctx.getSharedPreferences("MyDB", 0).edit().putBoolean("dh_pref", true).putString("start", "12").putString("ws", "4").commit();
		go(Dh_pref.class, new Intent());
		// A valid start of 12 is padded to the 4 digits: 0012.
		assertEquals("R" + today + "0012", txt(R.id.eddh));
	}

	@Test
	public void backKeyOnLineWithQuantityAsksFirst() throws Exception {
		line();
		set(R.id.rk, "4");
		// A line with a quantity asks before leaving instead of closing at once.
		backKey();
		assertFalse(a.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backKeyOnDocumentWithLinesAsksFirst() throws Exception {
		unsaved(Ruku.class, "R1", "4");
		backKey();
		assertFalse(a.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void firstSaveOfANewDayNumbersOnFromOne() throws Exception {
		ctx.getSharedPreferences("MyDB", 0).edit().putBoolean("dh_pref", true).putString("ws", "4")
				.putString("ruku_start", "5").putString("ruku_date", "20000101").commit();
		doc(Ruku.class, "R" + today + "0001", "4");
		go(Add_DJ.class, new Intent().putExtra("op_type", 0));
		assertEquals("R" + today + "0002", txt(R.id.dh));
	}

	@Test
	public void continuousCountKeepsFraction() {
		line();
		// lx shows the continuous-count panel, whose ok writes the entered count into the quantity
		// unrounded.
		click(R.id.lx);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lxlayout).getVisibility());
		set(R.id.num, "1.5");
		click(R.id.ok);
		assertEquals("1.5", txt(R.id.rk));
	}

	@Test
	public void totalTypedAtZeroQuantityGivesNoPrice() {
		line();
		set(R.id.rk, "0");
		// Touching the total first marks it as the field being typed in, so changing it works out
		// the unit price.
		a.findViewById(R.id.zj).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		set(R.id.zj, "10");
		assertEquals("10", txt(R.id.zj));
		// At quantity 0 no unit price can be worked out, so dj stays empty while the total is
		// kept.
		assertEquals("", txt(R.id.dj));
	}

	@Test
	public void commaDecimalLocaleConvertsUnitsAndTotals() {
		Locale l = Locale.getDefault();
		// German format uses a comma as decimal separator, yet the dot-typed inputs still give 3 /
		// 12 = 0.25 boxes and 2.5 × 3 = 7.5.
		Locale.setDefault(Locale.GERMANY);
		try {
			line();
			set(R.id.dj, "2.5");
			set(R.id.rk, "3");
			assertEquals("0.25", txt(R.id.num2));
			assertEquals("7.5", txt(R.id.zj));
		} finally {
			// The default locale is global to the JVM, so it is restored for later tests.
			Locale.setDefault(l);
		}
	}

	@Test
	public void editLineOfGoodsWithEmptyStock() throws Exception {
		doc(Ruku.class, "R1", "4");
		// With the stored stock emptied, the edit from 4 to 6 counts from zero: 0 + (6 − 4) = 2.0.
		op.Update_HPKC("-1", "");
		open(Ruku.class, R.id.b2);
		row(R.id.list, 0);
		next();
		set(R.id.rk, "6");
		click(R.id.save);
		assertEquals("2.0", kc("-1"));
	}

	@Test
	public void historyAmountKeepsEarlierRowsWhenOneHasNone() throws Exception {
		String d = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String[] c = { "mvdh", "mvdt", "mType", "DJType", "hpDetails" };
		op.insert_into("tb_movem", c, new String[] { "R1", d + " 10:00:00", "1", "-1", "1A4A8.0" });
		op.insert_into("tb_movem", c, new String[] { "R2", d + " 09:00:00", "1", "-1", "1A2" });
		open(Ruku.class, R.id.b5);
		// Counts add up to 4 + 2 = 6.0, and the row without an amount leaves the first row's 8.0
		// as it was.
		assertEquals("6.0/8.0", txt(R.id.znum) + "/" + txt(R.id.zje));
	}
}
