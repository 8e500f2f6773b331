/*
 * SQL helpers for stocktakes and for settings rows. Stocktake lines are tb_moved rows of one
 * document mid: they start with mvdType 4 and become 0 once Check records a counted quantity. The
 * GtAmount methods count those states, and the list methods return them ordered by line id. The
 * tb_conf methods read, add and delete rows by GID, ItemID and ItemV.
 */
package com.drareno.ckol.database;

import static com.drareno.ckol.database.DataBaseImport.exec;
import static com.drareno.ckol.database.DataBaseImport.query;
import static com.drareno.ckol.database.DataBaseImport.select;
import static com.drareno.ckol.database.DataBaseImport.value;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stocktake lines (tb_moved mvdType 4 not counted, 0 counted) and settings rows of tb_conf
 * (operation types, custom-field captions). Every method opens and closes its own connection.
 */
public class DataBaseCheckMethod {
	private Context mcontext;
	/**
	 * Binds mid first and mvdType second; callers append AND clauses whose parameters come after
	 * those two.
	 */
	private static final String JOIN = "tb_hp a JOIN tb_moved b ON a.id=b.hpid"
			+ " WHERE b.mid=? AND b.mvdType=?";

	public DataBaseCheckMethod(Context context) {
		this.mcontext = context;
	}

	/** args: mid, then the values of where */
	private String count(String where, String... args) {
		// where must start with " AND" or be empty, and args are mid followed by its parameters.
		// COUNT(*) always returns one row, so the result is never null.
		return value(mcontext, "SELECT COUNT(*) FROM tb_moved WHERE mid=?" + where, args);
	}

	// 盘点一个货品: bzkc = azkc = 账面库存, mvddirect 1 盘盈, 2 盘亏或持平
	public void Check(String mid, String hpid, String msl, String bookStock, String time) {
		// Bind order: msl, then bookStock for both bzkc and azkc, then time, then msl and
		// bookStock again for the CASE, then mid and hpid. msl "12" against stock "10" gives 1;
		// "10" against "10" gives 2.
		exec(mcontext, "UPDATE tb_moved SET msl=?, bzkc=?, azkc=?, mvddt=?, mvdType=0,"
				+ " mvddirect=CASE WHEN CAST(? AS REAL)>CAST(? AS REAL) THEN 1 ELSE 2 END"
				+ " WHERE mid=? AND hpid=?", msl, bookStock, bookStock, time, msl, bookStock, mid,
				hpid);
	}

	public void Check_save_moved(String mid, String mvdh) {
		// Writes the number onto every line of the document.
		exec(mcontext, "UPDATE tb_moved SET mvddh=? WHERE mid=?", mvdh, mid);
	}

	public void Check_save_movem(String hpm_id, String hpDetails, String mvdh, String jbr,
			String bz) {
		exec(mcontext, "UPDATE tb_movem SET hpDetails=?, mvdh=?, jbr=?, bz=? WHERE hpm_id=?",
				hpDetails, mvdh, jbr, bz, hpm_id);
	}

	public void Del_Res() {
		// Removes every caption row whatever its ItemID.
		exec(mcontext, "DELETE FROM tb_conf WHERE GID='自定义字段'");
	}

	public void Del_Type(String gid, String itemV) {
		exec(mcontext, "DELETE FROM tb_conf WHERE GID=? AND ItemV=?", gid, itemV);
	}

	// 全部明细
	public String GtAmount_check(String mid) {
		return count("", mid);
	}

	// 已盘点
	public String GtAmount_checked(String mid) {
		return count(" AND mvdType=0", mid);
	}

	// 未盘点
	public String GtAmount_notcheck(String mid) {
		return count(" AND mvdType=4", mid);
	}

	// 盘盈
	public String GtAmount_profit(String mid) {
		// The comparisons are strict. A line whose count equals its book stock is in neither the
		// profit count nor the loss count, though Check gives it mvddirect 2.
		return count(" AND mvdType=0 AND CAST(msl AS REAL)>CAST(bzkc AS REAL)", mid);
	}

	// 盘亏
	public String GtAmount_lose(String mid) {
		return count(" AND mvdType=0 AND CAST(msl AS REAL)<CAST(bzkc AS REAL)", mid);
	}

	public List<Map<String, Object>> Gt_CheckList(String[] cols, String mid, String mvdType) {
		// Both columns here are in tb_moved, so the keys are the column names as given.
		return query(mcontext, select(cols, "tb_moved WHERE mid=? AND mvdType=? ORDER BY hpd_id"),
				new String[] { mid, mvdType }, cols);
	}

	// cols carry the aliases a. (tb_hp) and b. (tb_moved); keys are without them
	public List<Map<String, Object>> Gt_CheckList_details(String[] cols, String mid,
			String mvdType) {
		return query(mcontext, select(cols, JOIN + " ORDER BY b.hpd_id"),
				new String[] { mid, mvdType }, cols);
	}

	public String Gt_Ord(String gid) {
		// MAX over no matching rows returns one NULL row, so the result is null for a new GID.
		return value(mcontext, "SELECT MAX(ord) FROM tb_conf WHERE GID=?", new String[] { gid });
	}

	// 自定义字段: one map per row, {ItemID: ItemV}
	public List<Map<String, Object>> Gt_Res() {
		// ItemID is TEXT, so the ordering is textual and "10" sorts before "2". Each row is then
		// replaced by a one-entry map keyed by its own ItemID.
		List<Map<String, Object>> ls = query(mcontext, "SELECT ItemID, ItemV FROM tb_conf"
				+ " WHERE GID='自定义字段' ORDER BY ItemID", null, new String[] { "ItemID", "ItemV" });
		for (int i = 0; i < ls.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put((String) ls.get(i).get("ItemID"), ls.get(i).get("ItemV"));
			ls.set(i, map);
		}
		return ls;
	}

	// 入库/出库类型: ItemV under the caller's key
	public List<Map<String, Object>> Gt_Type(String gid, String key) {
		return query(mcontext, "SELECT ItemV FROM tb_conf WHERE GID=? ORDER BY ord",
				new String[] { gid }, new String[] { key });
	}

	public void Insert_Res(String gid, String itemId, String itemV) {
		exec(mcontext, "INSERT INTO tb_conf(GID,ItemID,ItemV) VALUES(?,?,?)", gid, itemId, itemV);
	}

	// 删除所有未盘点的明细
	public void del_notcheck() {
		// Removes uncounted lines from every stocktake, not just one document.
		exec(mcontext, "DELETE FROM tb_moved WHERE mvdType=4");
	}

	// true: 货品还不在该盘点单中
	public boolean isCheck_Moved(String hpid, String mid) {
		// Arguments are mid, then hpid, matching the order of placeholders after the prefix in
		// count.
		return "0".equals(count(" AND hpid=?", mid, hpid));
	}

	// true: 名称未被使用
	public boolean ischeck_Name(String gid, String itemV) {
		return "0".equals(value(mcontext, "SELECT COUNT(*) FROM tb_conf WHERE GID=? AND ItemV=?",
				new String[] { gid, itemV }));
	}

	public List<Map<String, Object>> queryList_CheckList_details(String[] cols, String mid,
			String mvdType, String text) {
		// text is bound four times after mid and mvdType. Empty text matches any line whose goods
		// row has at least one non-NULL searched field.
		return query(mcontext, select(cols, JOIN + " AND (a.hpmc LIKE '%'||?||'%' OR a.hpbm LIKE"
				+ " '%'||?||'%' OR a.hptm LIKE '%'||?||'%' OR a.ggxh LIKE '%'||?||'%')"
				+ " ORDER BY b.hpd_id"), new String[] { mid, mvdType, text, text, text, text }, cols);
	}
}
