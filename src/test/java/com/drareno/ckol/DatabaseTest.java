package com.drareno.ckol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Rules of the database layer, called the way the screens call it, grouped by table. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	Context app = RuntimeEnvironment.getApplication();
	DataBaseMethod dm = new DataBaseMethod(app);
	DataBaseOperateMethod op = new DataBaseOperateMethod(app);
	DataBaseCheckMethod ck = new DataBaseCheckMethod(app);
	String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	String now = today + " 10:00:00";
	static final String[] ID = { "id" };

	/** New goods as Add's ok button saves them: stock "0", HPType 1, "0" = no limit. */
	void add(int id, String bm, String tm, String sx, String xx, String index) {
		dm.Addhp(id, "n" + bm, bm, tm, "g", "个", "", "", "0", "0", "", sx, xx, "", "", "", "lb", "-1",
				index, "", "", 0, "", "", "", "", "", "", "", "", 1, now, "");
	}

	String kc(String id) {
		return (String) dm.Gethp(new String[] { "CurrKC" }, id).get(0).get("CurrKC");
	}

	/** A stock-in (mType 1) or stock-out (2) document of one line, as Add_DJ.saveData writes it. */
	String doc(String dh, String mType, String hpid, String bzkc, String msl, String azkc) {
		op.insert_into("tb_movem", new String[] { "mvdh", "mvdt", "dwName", "jbr", "bz", "mType",
				"DJType", "hpDetails", "actType" }, new String[] { dh, now, "", "", "", mType, "-1",
				"1A" + msl + "A0.0", "" });
		String id = op.search_DJID(dh);
		op.insert_into("tb_moved", new String[] { "hpid", "mid", "mvddt", "msl", "mvdType", "mvddh",
				"bzkc", "azkc", "mvddirect", "bkcje", "dj", "zj", "dactType" }, new String[] { hpid,
				id, now, msl, mType, dh, bzkc, azkc, mType, "0", "", "0", "" });
		op.Update_HPKC(hpid, azkc);
		return id;
	}

	SQLiteDatabase open() {
		return new DataBaseImport(app, "strorage_moblie_ol.db", null, 1).getWritableDatabase();
	}

	@Test
	public void goodsSearchStockLimitsAndCategories() {
		add(-1, "A1", "6901", "0", "5", "01"); // 1 below lower limit 5, upper "0" = none
		add(-2, "B2", "6902", "10", "0", "0102"); // 11 above upper limit 10
		add(-3, "C3", "7702", "", "", "02"); // 3, "" = no limit
		add(-4, "D4", "7701", "8", "2", "01"); // 2 = lower limit: not short
		op.Update_HPKC("-1", "1");
		op.Update_HPKC("-2", "11");
		op.Update_HPKC("-3", "3");
		op.Update_HPKC("-4", "2");
		assertEquals("4", dm.GethpAmount());
		assertEquals("1", dm.GethpAmount_XX());
		assertEquals("1", dm.GethpAmount_SX());
		assertEquals("[{id=-1}]", dm.GethpInfo_XX(ID).toString());
		assertEquals("[{id=-2}]", dm.GethpInfo_SX(ID).toString());
		assertEquals("[]", dm.queryList_XX(ID, "B2").toString());
		assertEquals("[{id=-2}]", dm.queryList_SX(ID, "B2").toString());
		// category and its sub-categories
		assertEquals("[{id=-4}, {id=-2}, {id=-1}]", dm.Gethp_Index(ID, "01").toString());
		assertEquals("[{id=-2}]", dm.queryList_index(ID, "nB", "01").toString());
		// text search covers name, code, barcode and spec; "" matches all
		assertEquals("[{id=-4}, {id=-3}]", dm.queryList(ID, "77").toString());
		assertEquals(4, dm.queryList(ID, "").size());
		assertEquals("[]", dm.Gethp_tm(ID, "77").toString());
		assertEquals("[{id=-4}, {id=-3}]", dm.Gethp_tm_match(ID, "77").toString());
		// no connection is kept: deleting the file (Other's reset) leaves a new empty store
		app.deleteDatabase("strorage_moblie_ol.db");
		assertEquals("0", dm.GethpAmount());
	}

	@Test
	public void stockInThenOutChangesStockAndIsLastOfItsType() {
		add(-1, "A1", "", "0", "0", "");
		String in = doc("R1", "1", "-1", "0", "10", "10.0");
		String out = doc("E1", "2", "-1", "10.0", "4", "6.0");
		assertEquals("6.0", kc("-1"));
		String[] c = { "hpm_id", "mvdh" };
		assertEquals("{hpm_id=" + in + ", mvdh=R1}", op.Gt_movem_last(c, "1").get(0).toString());
		assertEquals("{hpm_id=" + out + ", mvdh=E1}", op.Gt_movem_last(c, "2").get(0).toString());
		assertEquals("[]", op.Gt_movem_last(c, "0").toString());
		// the goods' movements of today (Moved_hp), in then out
		assertEquals("[{msl=10, mvddirect=1}, {msl=4, mvddirect=2}]", op.search_by_hpid(
				new String[] { "mvddirect", "msl" }, "-1", today, today).toString());
		assertEquals("[]", op.search_by_hpid(new String[] { "mid" }, "-1", "2000-01-01", "2000-01-02").toString());
	}

	@Test
	public void stockCheckRecordsGainsAndLosses() {
		add(-1, "A1", "", "0", "0", "");
		add(-2, "A2", "", "0", "0", "");
		add(-3, "A3", "", "0", "0", "");
		op.Update_HPKC("-1", "10");
		op.Update_HPKC("-2", "5");
		// Check_chose: header without details, lines not counted (mvdType 4) with the book stock
		op.insert_into("tb_movem", new String[] { "mvdh", "mvdt", "mType", "DJType" },
				new String[] { "P1", now, "0", "-1" });
		String mid = op.search_DJID("P1");
		for (String id : new String[] { "-1", "-2", "-3" })
			op.insert_into("tb_moved", new String[] { "hpid", "bzkc", "mid", "mvdType" },
					new String[] { id, kc(id), mid, "4" });
		assertEquals("[]", op.Gt_movem_last(new String[] { "hpm_id" }, "0").toString());
		ck.Check(mid, "-1", "12", "10", now); // gain
		ck.Check(mid, "-2", "4", "5", now); // loss
		assertEquals("3", ck.GtAmount_check(mid));
		assertEquals("2", ck.GtAmount_checked(mid));
		assertEquals("1", ck.GtAmount_notcheck(mid));
		assertEquals("1", ck.GtAmount_profit(mid));
		assertEquals("1", ck.GtAmount_lose(mid));
		assertEquals("[{hpid=-3}]", ck.Gt_CheckList(new String[] { "hpid" }, mid, "4").toString());
		assertEquals("[{msl=12, id=-1}, {msl=4, id=-2}]", ck.Gt_CheckList_details(
				new String[] { "a.id", "b.msl" }, mid, "0").toString());
		// Moved_hp labels by mvddirect (1 gain, 2 loss); HpInfo_List reads azkc as the book stock
		assertEquals("[{mvddirect=1, azkc=10}, {mvddirect=2, azkc=5}, {mvddirect=null, azkc=null}]",
				op.Gt_Moved(mid, new String[] { "mvddirect", "azkc" }).toString());
		// Check_DJ saves with uncounted lines: they go, the counted ones stay
		ck.del_notcheck();
		ck.Check_save_movem(mid, "2A1A1", "P1", "", "");
		assertEquals(mid, op.Gt_movem_last(new String[] { "hpm_id" }, "0").get(0).get("hpm_id"));
		assertEquals("[{hpid=-1}, {hpid=-2}]", op.search_moved(new String[] { "hpid" }, 0, today,
				today).toString());
	}

	@Test
	public void exportMarksGoodsAndDocumentsAndMarkingBack() {
		add(-1, "A1", "", "0", "0", "");
		add(-2, "A2", "", "0", "0", "");
		SQLiteDatabase db = open();
		db.beginTransaction();
		dm.Update_HPtype("-1", db); // exported
		op.insert_into_fromfile("tb_hp", new String[] { "id", "hpbm" }, new String[] { "-5", "F5" },
				db, now); // from a file: new, no stock column
		op.insert_into_fromfile("tb_hp", new String[] { "id", "hpbm" }, new String[] { "7", "C7" },
				now, db); // from the cloud: not new
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		assertEquals("[{id=-5}, {id=-2}]", dm.Gethp(ID, 1).toString());
		assertEquals("[{id=-1}, {id=7}]", dm.Gethp(ID, 0).toString());
		assertEquals("0", kc("-5"));
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("id", "-1");
		dm.Update_HPtype_back(Collections.singletonList(m));
		assertEquals("[{id=7}]", dm.Gethp(ID, 0).toString());

		String in = doc("R1", "1", "-1", "0", "1", "1.0");
		String[] c = { "mvdh" };
		op.Update_DJtype(in);
		assertEquals("[{mvdh=R1}]", op.search_DJ_from(c, today, today, 1, 1).toString());
		assertEquals("[]", op.search_DJ_from("", c, 1, -1).toString());
		assertEquals("[]", op.search_DJ_date(today, today, c, 1, -1).toString());
		assertEquals("[{mvdh=R1}]", op.search_DJ_date(today, today, c, 1, 0).toString());
		op.Update_DJtype_back(in);
		assertEquals("[{mvdh=R1}]", op.search_DJ_from("", c, 1, -1).toString());
		assertEquals("[]", op.search_DJ_from(c, today, today, 1, 1).toString());
	}

	@Test
	public void checkMethodsPolarity() {
		// true when free: isAdded, check_DH (also for the empty number), ischeck_Name, isCheck_Moved
		add(-1, "A1", "", "0", "0", "");
		assertFalse(dm.isAdded("A1"));
		assertTrue(dm.isAdded("A9"));
		assertTrue(op.check_DH("R1"));
		doc("R1", "1", "-1", "0", "1", "1.0");
		assertFalse(op.check_DH("R1"));
		// a stock check started without a number: "" stays free, or Add_DJ's numbering loop never ends
		op.insert_into("tb_movem", new String[] { "mvdh", "mType" }, new String[] { "", "0" });
		assertTrue(op.check_DH(""));
		assertTrue(ck.ischeck_Name("入库类型", "采购"));
		op.insert_into("tb_conf", new String[] { "GID", "ItemID", "ItemV", "ord" },
				new String[] { "入库类型", null, "采购", "1" });
		assertFalse(ck.ischeck_Name("入库类型", "采购"));
		assertTrue(ck.ischeck_Name("出库类型", "采购"));
		assertFalse(ck.isCheck_Moved("-1", op.search_DJID("R1")));
		assertTrue(ck.isCheck_Moved("-1", "-1"));
		// true when it exists: isCheck_bm, isCheck_id (the import's checks, on its transaction)
		SQLiteDatabase db = open();
		assertTrue(op.isCheck_bm("A1", db));
		assertFalse(op.isCheck_bm("A9", db));
		assertTrue(op.isCheck_id("-1", db));
		assertFalse(op.isCheck_id("-9", db));
		db.close();
	}
}
