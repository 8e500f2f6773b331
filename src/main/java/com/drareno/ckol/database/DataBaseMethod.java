/*
 * SQL helpers for goods and categories. hp, count and search assemble most queries: a WHERE
 * fragment, possibly built from SEARCH, XX or SX, is appended after "tb_hp WHERE", and the bind
 * values must follow the order of its placeholders. Results come back through
 * DataBaseImport.query, one map per row keyed by the requested column names. The methods that take
 * an SQLiteDatabase run on the caller's connection and leave it open.
 */
package com.drareno.ckol.database;

import static com.drareno.ckol.database.DataBaseImport.exec;
import static com.drareno.ckol.database.DataBaseImport.insert;
import static com.drareno.ckol.database.DataBaseImport.open;
import static com.drareno.ckol.database.DataBaseImport.query;
import static com.drareno.ckol.database.DataBaseImport.select;
import static com.drareno.ckol.database.DataBaseImport.value;
import static com.drareno.ckol.database.DataBaseImport.values;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * Goods (tb_hp) and goods categories (tb_hplbTree). Every method opens and closes its own
 * connection, except those given an SQLiteDatabase, which run inside the caller's transaction.
 */
public class DataBaseMethod {
	private Context mcontext;
	/** 库存不足: a lower limit is set ("0", "" or NULL mean none) and the stock is below it. */
	private static final String XX = "CAST(hpxx AS REAL)<>0 AND CAST(CurrKC AS REAL)<CAST(hpxx AS REAL)";
	/** 库存过多: an upper limit is set and the stock is above it. */
	private static final String SX = "CAST(hpsx AS REAL)<>0 AND CAST(CurrKC AS REAL)>CAST(hpsx AS REAL)";
	/** Text search over name, code, barcode and spec; "" matches every row. Bound by search(). */
	private static final String SEARCH = "(hpmc LIKE '%'||?||'%' OR hpbm LIKE '%'||?||'%'"
			+ " OR hptm LIKE '%'||?||'%' OR ggxh LIKE '%'||?||'%')";
	/** Addhp's parameters, in order. */
	private static final String[] HP = { "id", "hpmc", "hpbm", "hptm", "ggxh", "jldw", "jldw2",
			"bignum", "CurrKC", "kcje", "sccs", "hpsx", "hpxx", "rkckj", "ckckj", "ckckj2", "lbs",
			"lbid", "LBindex", "bz", "spare1", "spare2", "res1", "res2", "res3", "res4", "res5",
			"res6", "resd1", "resd2", "HPType", "ggtime", "imgpath" };

	public DataBaseMethod(Context context) {
		this.mcontext = context;
	}

	/**
	 * cols serve as both the select list and the map keys; where follows "WHERE" directly.
	 */
	private List<Map<String, Object>> hp(String[] cols, String where, String... args) {
		return query(mcontext, select(cols, "tb_hp WHERE " + where), args, cols);
	}

	private String count(String where, String... args) {
		return value(mcontext, "SELECT COUNT(*) FROM tb_hp WHERE " + where, args);
	}

	/**
	 * Repeats text for the four placeholders in SEARCH and then appends any extra values.
	 * search("ab", "0101") gives {"ab","ab","ab","ab","0101"}.
	 */
	private static String[] search(String text, String... more) {
		String[] args = new String[4 + more.length];
		for (int i = 0; i < 4; i++)
			args[i] = text;
		System.arraycopy(more, 0, args, 4, more.length);
		return args;
	}

	// 添加货品
	public void Addhp(int id, String hpmc, String hpbm, String hptm, String ggxh, String jldw,
			String jldw2, String bignum, String CurrKC, String kcje, String sccs, String hpsx,
			String hpxx, String rkckj, String ckckj, String ckckj2, String lbs, String lbid,
			String LBindex, String bz, String spare1, int spare2, String res1, String res2,
			String res3, String res4, String res5, String res6, String resd1, String resd2,
			int HPType, String ggtime, String imgpath) {
		// id is given explicitly and becomes the row's primary key. If a row with that id already
		// exists, insert returns -1 and nothing reaches the caller.
		insert(mcontext, "tb_hp", values(HP, new String[] { String.valueOf(id), hpmc, hpbm, hptm,
				ggxh, jldw, jldw2, bignum, CurrKC, kcje, sccs, hpsx, hpxx, rkckj, ckckj, ckckj2, lbs,
				lbid, LBindex, bz, spare1, String.valueOf(spare2), res1, res2, res3, res4, res5,
				res6, resd1, resd2, String.valueOf(HPType), ggtime, imgpath }));
	}

	/**
	 * LB_chose takes only the first row, so at most one category per sindex is expected.
	 */
	public List<Map<String, Object>> GetLB_index(String sindex) {
		return query(mcontext, "SELECT id, lbs FROM tb_hplbTree WHERE sindex=?",
				new String[] { sindex }, new String[] { "id", "lbs" });
	}

	public List<Map<String, Object>> Gethp(String[] cols) {
		return query(mcontext, select(cols, "tb_hp"), null, cols);
	}

	public List<Map<String, Object>> Gethp(String[] cols, String id) {
		return hp(cols, "id=?", id);
	}

	public List<Map<String, Object>> Gethp(String[] cols, int hpType) {
		return hp(cols, "HPType=?", String.valueOf(hpType));
	}

	public String GethpAmount() {
		// Fills the WHERE clause that count always adds.
		return count("1=1");
	}

	public String GethpAmount_XX() {
		return count(XX);
	}

	public String GethpAmount_SX() {
		return count(SX);
	}

	public List<Map<String, Object>> GethpInfo_XX(String[] cols) {
		return hp(cols, XX);
	}

	public List<Map<String, Object>> GethpInfo_SX(String[] cols) {
		return hp(cols, SX);
	}

	// 类别及其子类别 (sindex 每级两位)
	public List<Map<String, Object>> Gethp_Index(String[] cols, String index) {
		// Prefix match: "01" matches "01", "0103" and "010305". An empty index matches every row
		// whose LBindex is not NULL.
		return hp(cols, "LBindex LIKE ?||'%'", index);
	}

	public List<Map<String, Object>> Gethp_export(String[] cols, String id, SQLiteDatabase db) {
		// Runs on the caller's connection and does not close it.
		return query(db, select(cols, "tb_hp WHERE id=?"), new String[] { id }, cols);
	}

	public List<Map<String, Object>> Gethp_time(String[] cols, String ggtime) {
		return hp(cols, "ggtime=?", ggtime);
	}

	public List<Map<String, Object>> Gethp_tm(String[] cols, String bar) {
		return hp(cols, "hptm=?", bar);
	}

	// 模糊匹配条码
	public List<Map<String, Object>> Gethp_tm_match(String[] cols, String bar) {
		return hp(cols, "hptm LIKE '%'||?||'%'", bar);
	}

	// 导出后不再是新增货品
	public void Update_HPtype(String id, SQLiteDatabase db) {
		// No commit happens here; the caller's transaction decides.
		db.execSQL("UPDATE tb_hp SET HPType=0 WHERE id=?", new Object[] { id });
	}

	// 标记回新增货品
	public void Update_HPtype_back(List<Map<String, Object>> rows) {
		// All updates run in one transaction, so they are committed together or not at all. A row
		// with no "id" becomes the string "null" and matches nothing.
		SQLiteDatabase db = open(mcontext);
		try {
			db.beginTransaction();
			try {
				for (int i = 0; i < rows.size(); i++)
					db.execSQL("UPDATE tb_hp SET HPType=1 WHERE id=?",
							new Object[] { String.valueOf(rows.get(i).get("id")) });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	public void del_hp(String id) {
		exec(mcontext, "DELETE FROM tb_hp WHERE id=?", id);
	}

	public void del_hp(String id, SQLiteDatabase db) {
		db.execSQL("DELETE FROM tb_hp WHERE id=?", new Object[] { id });
	}

	// where "" = 全部
	public void del_tb(String table, String where) {
		// table and where are inserted into the SQL text as given, with no binding.
		exec(mcontext, "DELETE FROM " + table + (where.equals("") ? "" : " WHERE " + where));
	}

	public void insertLB(String name, int lev, String PID, int ord, String sindex, String lbs) {
		// Numbers are passed as strings; the INTEGER columns lev and ord store them as integers
		// through SQLite type affinity, and id is assigned automatically.
		insert(mcontext, "tb_hplbTree", values(new String[] { "name", "lev", "PID", "ord",
				"sindex", "lbs" }, new String[] { name, String.valueOf(lev), PID,
				String.valueOf(ord), sindex, lbs }));
	}

	// true: 表中没有该编码的货品
	public boolean isAdded(String hpbm) {
		// Counts rows with this code, so true means the code is unused.
		return "0".equals(count("hpbm=?", hpbm));
	}

	public List<Map<String, Object>> queryList(String[] cols, String text) {
		return hp(cols, SEARCH, search(text));
	}

	public List<Map<String, Object>> queryList_XX(String[] cols, String text) {
		return hp(cols, SEARCH + " AND " + XX, search(text));
	}

	public List<Map<String, Object>> queryList_SX(String[] cols, String text) {
		return hp(cols, SEARCH + " AND " + SX, search(text));
	}

	// 不在该盘点单中的货品
	public List<Map<String, Object>> queryList_check(String[] cols, String text, String mid) {
		// mid is the fifth bound value and fills the subquery's placeholder, which excludes goods
		// already on that document.
		return hp(cols, SEARCH + " AND id NOT IN (SELECT hpid FROM tb_moved WHERE mid=?)",
				search(text, mid));
	}

	public List<Map<String, Object>> queryList_index(String[] cols, String text, String index) {
		return hp(cols, SEARCH + " AND LBindex LIKE ?||'%'", search(text, index));
	}

	public List<Map<String, Object>> queryList_time(String[] cols, String text, String ggtime) {
		return hp(cols, SEARCH + " AND ggtime=?", search(text, ggtime));
	}

	public List<Map<String, Object>> queryList_type(String[] cols, String text, int hpType) {
		// hpType is bound as a string; the INTEGER affinity of HPType lets "1" match the stored 1.
		return hp(cols, SEARCH + " AND HPType=?", search(text, String.valueOf(hpType)));
	}
}
