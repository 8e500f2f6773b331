/*
 * Robolectric tests of stock checks started from the Check tab. The helpers click, idle the main
 * looper and build whatever activity the click started, so each step follows the app's own path.
 * goods() resets the static fields the check screens share and seeds three goods: A1 with stock
 * 10, A2 with 5 and A3 with 3. Results are read from the lines of the current check (Gt_Moved for
 * Check_chose.djid), from the goods' stock and from Check_DJ's four counters.
 */
package com.drareno.ckol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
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
import java.util.Map;

/** Stock checks (盘点) from the Check tab, screen by screen as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StockCheckTest {
	Context app = RuntimeEnvironment.getApplication();
	DataBaseOperateMethod op = new DataBaseOperateMethod(app);
	String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Before
	public void goods() {
		// These statics outlive activities and tests, so without this reset a check left from one
		// test would carry into the next.
		Check_chose.djid = "-1";
		Check_DJ.sdh = null;
		Check_op.op = 1;
		Check_op.prev_list.clear();
		History_DJ.save = false;
		String[] cols = { "id", "hpmc", "hpbm", "hptm", "CurrKC" };
		op.insert_into("tb_hp", cols, new String[] { "-1", "螺丝", "A1", "111", "10" });
		op.insert_into("tb_hp", cols, new String[] { "-2", "螺母", "A2", "222", "5" });
		op.insert_into("tb_hp", cols, new String[] { "-3", "垫片", "A3", "333", "3" });
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
	}

	static <T extends Activity> T click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Idling runs work the click posted before the started Intent is read.
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	static <T extends Activity> T row(Activity a, int list, int pos, boolean opens) throws Exception {
		ListView lv = (ListView) a.findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// opens is false for rows that only tick; then nothing is read from the queue and null is
		// returned.
		return opens ? next(a) : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String counts(Check_DJ dj) {
		// Four texts with no separator: counted, gain, loss, uncounted. For example, 2111 means 2
		// counted, 1 gain, 1 loss, 1 uncounted.
		return text(dj, R.id.checked_total) + text(dj, R.id.profit) + text(dj, R.id.lose) + text(dj, R.id.notcheck_total);
	}

	Check tab() {
		// where 3 opens the Check tab.
		MainActivity.where = 3;
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (Check) m.getLocalActivityManager().getCurrentActivity();
	}

	/** Check tab -> new check -> add goods -> from goods, all chosen (A3, A2, A1 in list order). */
	Add_Check chooseAll() throws Exception {
		Check_chose ch = click(click(click(tab(), R.id.b1), R.id.addhp), R.id.fromhp);
		ch.findViewById(R.id.all).performClick();
		return click(ch, R.id.ok);
	}

	/** Counts the listed lines one after another in Check_op (it moves on to the next line itself). */
	Check_op count(Add_Check ac, String... qty) throws Exception {
		// Row 0 is A3. Each ok saves the typed number and moves on, so the qty values go to A3, A2
		// and A1 in turn.
		Check_op co = row(ac, R.id.list, 0, true);
		for (String q : qty) {
			((EditText) co.findViewById(R.id.num)).setText(q);
			co.findViewById(R.id.ok).performClick();
		}
		return co;
	}

	Check_DJ backToCheckDJ(Check_op co) throws Exception {
		// Two backs: from Check_op to Add_Check, then from Add_Check to Check_DJ.
		return click(click(co, R.id.back), R.id.back);
	}

	void saveAnswering(Check_DJ dj, int button) {
		// The ok click opens a dialog here, and button picks the answer. Idling lets the chosen
		// work finish before the caller checks.
		dj.findViewById(R.id.ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static int listed(HP_chose hp) throws Exception {
		// HP_chose fills its list on mthread. join waits up to 5 s, then idling runs pending
		// main-looper work before the rows are counted.
		hp.mthread.join(5000);
		ShadowLooper.idleMainLooper();
		return ((ListView) hp.findViewById(R.id.hplist)).getAdapter().getCount();
	}

	String stock(String id) {
		return (String) new DataBaseMethod(app).Gethp(new String[] { "CurrKC" }, id).get(0).get("CurrKC");
	}

	/** The lines of the current check, column values in the given order, e.g. "-3,4, -2,2,". */
	String lines(String... cols) {
		String s = "";
		// Each value keeps its trailing comma and each line ends in a space, so the final trim
		// leaves groups like -3,4, -2,2,.
		for (Map<String, Object> m : op.Gt_Moved(Check_chose.djid, cols)) {
			for (String c : cols)
				s += m.get(c) + ",";
			s += " ";
		}
		return s.trim();
	}

	/** Counts A3 as 4 (gain), A2 as 2 (loss), leaves A1 uncounted and saves with "退出". */
	void saved() throws Exception {
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4", "2"));
		((TextView) dj.findViewById(R.id.dh)).setText("P1");
		saveAnswering(dj, DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void newCheckIsNumberedAndRefusedWithoutGoods() throws Exception {
		Check_DJ dj = click(tab(), R.id.b1);
		// A check with no lines is refused. dhlayout then opens the numbering screen, and its ok
		// returns the number P plus today plus 0001.
		dj.findViewById(R.id.ok).performClick();
		assertEquals("请先添加货品", ShadowToast.getTextOfLatestToast());
		dj = click(click(dj, R.id.dhlayout), R.id.ok);
		assertEquals("P" + today + "0001", text(dj, R.id.dh));
		// nothing counted: back leaves without asking
		assertEquals(MainActivity.class, click(dj, R.id.back).getClass());
	}

	@Test
	public void chosenGoodsBecomeUncountedLinesWithBookStock() throws Exception {
		Add_Check ac = chooseAll();
		assertEquals(3, ((ListView) ac.findViewById(R.id.list)).getAdapter().getCount());
		// Each chosen goods becomes a line holding its stock as bzkc, with mvdType 4, in list
		// order: A3 3, A2 5, A1 10.
		assertEquals("-3,3,4, -2,5,4, -1,10,4,", lines("hpid", "bzkc", "mvdType"));
		// from a file: Import_file opens, and after an import Check_chose offers only the imported goods
		Import_file imp = click(ac, R.id.fromfile);
		assertEquals(Add_Check.class, click(imp, R.id.back).getClass());
		// The goods stamped with ggtime is the only one offered with from=1. Row 0 is therefore
		// -4, appended with its stock 7.
		Import_file.ggtime = "2024-01-01 00:00:00";
		op.insert_into("tb_hp", new String[] { "id", "hpbm", "CurrKC", "ggtime" }, new String[] { "-4", "F1", "7", Import_file.ggtime });
		Check_chose ch = Robolectric.buildActivity(Check_chose.class, new Intent().putExtra("from", 1)).setup().get();
		row(ch, R.id.hplist, 0, false);
		click(ch, R.id.ok);
		assertTrue(lines("hpid", "bzkc").endsWith("-1,10, -4,7,"));
	}

	@Test
	public void countThroughListScannerAndGoodsList() throws Exception {
		Check_op co = count(chooseAll(), "4");
		assertEquals("盘点成功", ShadowToast.getTextOfLatestToast());
		assertEquals("A2", text(co, R.id.bm));
		assertEquals("1/3 >>", text(co, R.id.position));
		co.findViewById(R.id.prev).performClick();
		assertEquals("A3 4", text(co, R.id.bm) + " " + text(co, R.id.num));
		co.findViewById(R.id.next).performClick();
		assertEquals("A2", text(co, R.id.bm));
		// 111 is A1's barcode, so typing it on the scanner screen brings Check_op back on A1.
		CaptureActivity cap = click(co, R.id.scan);
		((EditText) cap.findViewById(R.id.ed)).setText("111");
		co = click(cap, R.id.ok);
		assertEquals("A1", text(co, R.id.bm));
		((EditText) co.findViewById(R.id.num)).setText("8");
		co.findViewById(R.id.ok).performClick();
		// Counts are now A3 4 (a gain over 3) and A1 8 (a loss under 10), with A2 uncounted, which
		// is what 2111 below expects.
		HP_chose hp = click(co, R.id.bmlayout);
		hp.mthread.join(5000);
		ShadowLooper.idleMainLooper();
		co = row(hp, R.id.hplist, 0, true);
		assertEquals("A2", text(co, R.id.bm));
		assertEquals("2111", counts(backToCheckDJ(co)));
	}

	@Test
	public void saveWithUncountedKeepsCountedLinesAndSetsStock() throws Exception {
		saved();
		// Saving with 退出 drops the uncounted line. A3 and A2 take their counted numbers as stock,
		// and A1 keeps 10.
		assertEquals("-3,4, -2,2,", lines("hpid", "msl"));
		assertEquals("4 2 10", stock("-3") + " " + stock("-2") + " " + stock("-1"));
		assertEquals("2A1A1", op.Gt_Movem(Check_chose.djid, new String[] { "hpDetails" }).get(0).get("hpDetails"));
		assertEquals("上一笔单据\nP1", text(tab(), R.id.b2));
	}

	@Test
	public void lastCheckHistoryAndDetails() throws Exception {
		saved();
		DJ_last last = click(tab(), R.id.b2);
		assertEquals(2, ((ListView) last.findViewById(R.id.list)).getAdapter().getCount());
		History_DJ h = click(tab(), R.id.b6);
		ListView lv = (ListView) h.findViewById(R.id.todaylist);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.b2).performClick();
		Check_DJ dj = next(h);
		// Reopened from history through the popup's b2, the check shows 2 counted, 1 gain, 1 loss
		// and 0 uncounted, since the uncounted line was dropped on save.
		assertEquals("P1 2110", text(dj, R.id.dh) + " " + counts(dj));
		History_DJ_details det = row(click(tab(), R.id.b6), R.id.todaylist, 0, true);
		assertEquals("1.0/3.0", text(det, R.id.zs) + "/" + text(det, R.id.zje));
		Moved_Check mc = click(tab(), R.id.b3);
		assertEquals("1.0/3.0", text(mc, R.id.ynum) + "/" + text(mc, R.id.knum));
	}

	@Test
	public void notYetExported() throws Exception {
		saved();
		UnDaochu_DJ un = click(tab(), R.id.b5);
		assertEquals("未导出的盘点单据", text(un, R.id.title));
		assertEquals(1, ((ListView) un.findViewById(R.id.dwlist)).getAdapter().getCount());
	}

	@Test
	public void equalCountIsNeitherGainNorLossAndEmptyNumberIsRefused() throws Exception {
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4", "2", "10"));
		// A3 at 4 is a gain, A2 at 2 is a loss, and A1 at 10 equals its stock, so it is neither:
		// 3110.
		assertEquals("3110", counts(dj));
		dj.findViewById(R.id.ok).performClick();
		// The number is empty, so the save is refused until P2 is entered. With every line
		// counted, no dialog is asked.
		assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dj.findViewById(R.id.dh)).setText("P2");
		dj.findViewById(R.id.ok).performClick();
		assertEquals("3A1A1", op.Gt_Movem(Check_chose.djid, new String[] { "hpDetails" }).get(0).get("hpDetails"));
	}

	@Test
	public void leavingUnsavedPutsBookStockBack() throws Exception {
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4"));
		// Counting already writes 4 into A3's stock. Confirming the leave puts back 3 and drops
		// the lines.
		assertEquals("4", stock("-3"));
		dj.findViewById(R.id.back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("3", stock("-3"));
		assertEquals("", lines("hpid"));
	}

	@Test
	public void numberSkipsUsedOnesAndStopsWhenTooLong() throws Exception {
		// ws 2 means two-digit numbers. 09 is already used today, so 10 is offered. With ws 1, 9
		// is used and 10 no longer fits one digit, so the number stays empty and a toast is shown.
		app.getSharedPreferences("MyDB", 0).edit().putBoolean("dh_pref", true).putString("ws", "2")
				.putString("check_start", "9").putString("check_date", today).commit();
		op.insert_into("tb_movem", new String[] { "mvdh" }, new String[] { "P" + today + "09" });
		assertEquals("P" + today + "10", text(click(tab(), R.id.b1), R.id.dh));
		app.getSharedPreferences("MyDB", 0).edit().putString("ws", "1").commit();
		op.insert_into("tb_movem", new String[] { "mvdh" }, new String[] { "P" + today + "9" });
		assertEquals("", text(click(tab(), R.id.b1), R.id.dh));
		assertEquals("编码规则超出范围，请重新设置", ShadowToast.getTextOfLatestToast());
	}

	/** Both saves, with lines left uncounted (退出) and with all counted, after a day without checks. */
	@Test
	public void firstSaveOfANewDayNumbersOnFromOne() throws Exception {
		SharedPreferences p = app.getSharedPreferences("MyDB", 0);
		// check_date lies in the past, so the first save today numbers from 1 rather than from
		// check_start 5. With ws 4 the next number offered is 0002.
		p.edit().putBoolean("dh_pref", true).putString("ws", "4").putString("check_start", "5")
				.putString("check_date", "20000101").commit();
		saved();
		assertEquals("P" + today + "0002", text(click(tab(), R.id.b1), R.id.dh));
		// The same reset is applied before the all-counted save, which saves without a dialog and
		// must give the same next number.
		p.edit().putString("check_start", "5").putString("check_date", "20000101").commit();
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4", "2", "10"));
		dj.findViewById(R.id.ok).performClick();
		assertEquals("P" + today + "0002", text(click(tab(), R.id.b1), R.id.dh));
	}

	@Test
	public void choosingAgainOffersNoGoodsAlreadyAdded() throws Exception {
		Check_chose ch = click(chooseAll(), R.id.fromhp);
		// All three goods are already lines of this check, so nothing is left to offer.
		assertEquals(0, ((ListView) ch.findViewById(R.id.hplist)).getAdapter().getCount());
	}

	@Test
	public void countedAndUncountedRowsListTheirGoods() throws Exception {
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4"));
		HP_chose hp = click(dj, R.id.checked);
		// Only A3 was counted, which leaves 1 counted row and 2 uncounted ones.
		assertEquals(1, listed(hp));
		assertEquals(2, listed(click(click(hp, R.id.back), R.id.notcheck)));
	}

	@Test
	public void backKeyAsksBeforeDroppingCounts() throws Exception {
		Check_DJ dj = backToCheckDJ(count(chooseAll(), "4"));
		dj.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dj.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		// The back key only asks first. Confirming then restores A3's stock and drops the lines,
		// as leaving by the button does.
		assertFalse(dj.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("3", stock("-3"));
		assertEquals("", lines("hpid"));
	}

	@Test
	public void deletingCheckWithALineWithoutBookCount() throws Exception {
		saved();
		// A long check: its last line, which has no book count, is below the screen.
		String[] c = { "hpid", "mid", "msl", "bzkc", "mvdType" };
		// 21 more lines for A1, the last with no bzkc, make the check longer than the screen.
		for (int i = 0; i < 20; i++)
			op.insert_into("tb_moved", c, new String[] { "-1", Check_chose.djid, "10", "10", "0" });
		op.insert_into("tb_moved", c, new String[] { "-1", Check_chose.djid, "8", null, "0" });
		DJ_last last = click(tab(), R.id.b2);
		last.findViewById(R.id.del_dj).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The delete runs on mthread. After it, every line is gone and the stocks read back as
		// 3.0, 5.0 and 10.0, their values before the check.
		last.mthread.join(5000);
		ShadowLooper.idleMainLooper();
		assertEquals("", lines("hpid"));
		assertEquals("3.0 5.0 10.0", stock("-3") + " " + stock("-2") + " " + stock("-1"));
	}
}
