/*
 * SQL helpers for document headers (tb_movem), document lines (tb_moved), counterparties
 * (tb_company), settings (tb_conf) and goods rows written during import. Date-range queries widen
 * a bare 10-character date to a whole day with from and to, and djType adds the exported filter.
 * Several queries require hpDetails to be non-NULL, which keeps headers without it out of the
 * searches and exports. Methods taking an SQLiteDatabase leave it open for the caller's
 * transaction.
 */
package com.drareno.ckol.database;

import static com.drareno.ckol.database.DataBaseImport.exec;
import static com.drareno.ckol.database.DataBaseImport.insert;
import static com.drareno.ckol.database.DataBaseImport.open;
import static com.drareno.ckol.database.DataBaseImport.query;
import static com.drareno.ckol.database.DataBaseImport.select;
import static com.drareno.ckol.database.DataBaseImport.value;
import static com.drareno.ckol.database.DataBaseImport.values;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * Documents (tb_movem headers, tb_moved lines), counterparties (tb_company), settings (tb_conf)
 * and goods imports. Every method opens and closes its own connection, except those given an
 * SQLiteDatabase, which run inside the caller's transaction.
 */
public class DataBaseOperateMethod {
	private Context mcontext;

	public DataBaseOperateMethod(Context context) {
		this.mcontext = context;
	}

	/** djType 0: all documents; -1: not exported (DJType=-1); otherwise exported. */
	private static String djType(int djType) {
		// Any value other than 0 and -1, such as 1, selects rows where DJType is not -1.
		return djType == 0 ? "" : djType == -1 ? " AND DJType=-1" : " AND DJType<>-1";
	}

	/** A yyyy-MM-dd date starts at 00:00:00; a full timestamp is used as is. */
	private static String from(String date) {
		// Only the length is checked. mvdt is compared as text, so the range depends on stored
		// values using the same fixed-width format.
		return date.length() == 10 ? date + " 00:00:00" : date;
	}

	/** A yyyy-MM-dd date ends at 23:59:59; a full timestamp is used as is. */
	private static String to(String date) {
		return date.length() == 10 ? date + " 23:59:59" : date;
	}

	// 添加往来单位
	public void Add_DW(int dwtype, String dwName, String addr, String fax, String yb, String net,
			String lxr, String phone, String tel, String qq, String email, String bz) {
		// The column and value arrays are paired by position, so both must keep the same order.
		insert(mcontext, "tb_company", values(new String[] { "dwtype", "dwName", "addr", "fax",
				"yb", "net", "lxr", "phone", "tel", "qq", "email", "bz" }, new String[] {
				String.valueOf(dwtype), dwName, addr, fax, yb, net, lxr, phone, tel, qq, email, bz }));
	}

	public void Del_CP(String id) {
		exec(mcontext, "DELETE FROM tb_company WHERE id=?", id);
	}

	// gids: GID 值
	public void Del_Conf(String[] gids) {
		// Builds one placeholder per value: three gids give "?,?,?".
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < gids.length; i++)
			in.append(i == 0 ? "?" : ",?");
		// The cast passes the gids themselves as the bind arguments instead of as one array
		// argument.
		exec(mcontext, "DELETE FROM tb_conf WHERE GID IN (" + in + ")", (Object[]) gids);
	}

	public void Del_Moved(String mid) {
		// Removes all lines of the document; its header row stays.
		exec(mcontext, "DELETE FROM tb_moved WHERE mid=?", mid);
	}

	public void Del_Moved_id(String hpd_id) {
		exec(mcontext, "DELETE FROM tb_moved WHERE hpd_id=?", hpd_id);
	}

	public void Del_Moved_id(String hpd_id, SQLiteDatabase db) {
		db.execSQL("DELETE FROM tb_moved WHERE hpd_id=?", new Object[] { hpd_id });
	}

	public void Del_Movem(String hpm_id) {
		exec(mcontext, "DELETE FROM tb_movem WHERE hpm_id=?", hpm_id);
	}

	public void Del_Movem(String hpm_id, SQLiteDatabase db) {
		db.execSQL("DELETE FROM tb_movem WHERE hpm_id=?", new Object[] { hpm_id });
	}

	// 按类别路径取类别: keys "index" (sindex) and "id"
	public List<Map<String, Object>> GetLB(String lbs, SQLiteDatabase db) {
		// query maps by position, so sindex is returned under "index".
		return query(db, "SELECT sindex, id FROM tb_hplbTree WHERE lbs=?", new String[] { lbs },
				new String[] { "index", "id" });
	}

	public List<Map<String, Object>> Gt_Conf(String[] cols) {
		return query(mcontext, select(cols, "tb_conf"), null, cols);
	}

	public List<Map<String, Object>> Gt_Moved(String mid, String[] cols) {
		return Gt_Moved(mid, cols, cols);
	}

	// cols[i] is returned under keys[i]
	public List<Map<String, Object>> Gt_Moved(String mid, String[] cols, String[] keys) {
		// keys may differ from cols; each key's alias prefix before a dot is dropped.
		return query(mcontext, select(cols, "tb_moved WHERE mid=? ORDER BY hpd_id"),
				new String[] { mid }, keys);
	}

	public List<Map<String, Object>> Gt_Movem(String hpm_id, String[] cols) {
		return query(mcontext, select(cols, "tb_movem WHERE hpm_id=?"), new String[] { hpm_id },
				cols);
	}

	public List<Map<String, Object>> Gt_Movem(String hpm_id, String[] cols, SQLiteDatabase db) {
		return query(db, select(cols, "tb_movem WHERE hpm_id=?"), new String[] { hpm_id }, cols);
	}

	// sql: condition appended as given (" and ..."); cols[i] is returned under keys[i]
	public List<Map<String, Object>> Gt_MovemSQL(String sql, String[] cols, String[] keys) {
		// sql is inserted into the SQL text as given, with no bind arguments.
		return query(mcontext, select(cols, "tb_movem WHERE 1=1" + sql), null, keys);
	}

	public List<Map<String, Object>> Gt_cp(int dwtype, String[] cols) {
		return query(mcontext, select(cols, "tb_company WHERE dwtype=?"),
				new String[] { String.valueOf(dwtype) }, cols);
	}

	public List<Map<String, Object>> Gt_cp(int dwtype, String[] cols, String id) {
		return query(mcontext, select(cols, "tb_company WHERE dwtype=? AND id=?"),
				new String[] { String.valueOf(dwtype), id }, cols);
	}

	public List<Map<String, Object>> Gt_cp(int dwtype, String[] cols, String id,
			SQLiteDatabase db) {
		return query(db, select(cols, "tb_company WHERE dwtype=? AND id=?"),
				new String[] { String.valueOf(dwtype), id }, cols);
	}

	// 最新添加的往来单位
	public String Gt_cp_id() {
		// The largest AUTOINCREMENT id is the most recent insert. The result is null when the
		// table is empty.
		return value(mcontext, "SELECT MAX(id) FROM tb_company", null);
	}

	public String Gt_hpid(String hpbm, SQLiteDatabase db) {
		// When several goods share a code, the lowest id wins; the result is null when none has
		// it.
		return value(db, "SELECT MIN(id) FROM tb_hp WHERE hpbm=?", new String[] { hpbm });
	}

	// 该类型最后一张已保存的单据
	public List<Map<String, Object>> Gt_movem_last(String[] cols, String mType) {
		// Headers with NULL hpDetails are skipped, so only the newest header of that type with
		// hpDetails set is returned.
		return query(mcontext, select(cols, "tb_movem WHERE mType=? AND hpDetails IS NOT NULL"
				+ " ORDER BY hpm_id DESC LIMIT 1"), new String[] { mType }, cols);
	}

	// 已导出
	public void Update_DJtype(String hpm_id) {
		exec(mcontext, "UPDATE tb_movem SET DJType=1 WHERE hpm_id=?", hpm_id);
	}

	// 标记回未导出
	public void Update_DJtype_back(String hpm_id) {
		exec(mcontext, "UPDATE tb_movem SET DJType=-1 WHERE hpm_id=?", hpm_id);
	}

	public void Update_HPKC(String hpid, String kc) {
		exec(mcontext, "UPDATE tb_hp SET CurrKC=? WHERE id=?", kc, hpid);
	}

	// 修改盘点数量 (mvddirect 1 盘盈, 2 盘亏或持平)
	public void Update_MoveD(String msl, String mid, String hpid) {
		// msl is bound twice, once as the new value and once for the comparison against the stored
		// bzkc.
		exec(mcontext, "UPDATE tb_moved SET msl=?, mvddirect=CASE WHEN CAST(? AS REAL)"
				+ ">CAST(bzkc AS REAL) THEN 1 ELSE 2 END WHERE mid=? AND hpid=?", msl, msl, mid, hpid);
	}

	// 修改入库/出库数量; azkc follows: bzkc + msl in, bzkc - msl out
	public void Update_MoveD(String msl, String mid, String hpid, String dj, String zj) {
		// With mvddirect 1, bzkc "10" and msl "3", azkc becomes 13; any other direction gives 7.
		exec(mcontext, "UPDATE tb_moved SET msl=?, dj=?, zj=?, azkc=CASE WHEN mvddirect=1"
				+ " THEN CAST(bzkc AS REAL)+CAST(? AS REAL) ELSE CAST(bzkc AS REAL)-CAST(? AS REAL)"
				+ " END WHERE mid=? AND hpid=?", msl, dj, zj, msl, msl, mid, hpid);
	}

	public void Update_MoveD_type(String mid, String dactType) {
		exec(mcontext, "UPDATE tb_moved SET dactType=? WHERE mid=?", dactType, mid);
	}

	public void Update_MoveM(String hpDetails, String hpm_id) {
		exec(mcontext, "UPDATE tb_movem SET hpDetails=? WHERE hpm_id=?", hpDetails, hpm_id);
	}

	public void Update_MoveM(String hpDetails, String hpm_id, SQLiteDatabase db) {
		db.execSQL("UPDATE tb_movem SET hpDetails=? WHERE hpm_id=?",
				new Object[] { hpDetails, hpm_id });
	}

	// 修改单据信息; the lines keep a copy of the number
	public void Update_MoveM(String hpm_id, String mvdh, String dwName, String jbr, String bz,
			String actType) {
		// The header and its lines are updated on one connection; tb_moved finds the lines through
		// mid, which holds the header's hpm_id.
		SQLiteDatabase db = open(mcontext);
		try {
			db.execSQL("UPDATE tb_movem SET mvdh=?, dwName=?, jbr=?, bz=?, actType=? WHERE hpm_id=?",
					new Object[] { mvdh, dwName, jbr, bz, actType, hpm_id });
			db.execSQL("UPDATE tb_moved SET mvddh=? WHERE mid=?", new Object[] { mvdh, hpm_id });
		} finally {
			db.close();
		}
	}

	// true: 单号未被使用 (also for an empty number)
	public boolean check_DH(String mvdh) {
		// A null or empty number returns true before any query runs.
		return mvdh == null || mvdh.equals("") || "0".equals(value(mcontext,
				"SELECT COUNT(*) FROM tb_movem WHERE mvdh=?", new String[] { mvdh }));
	}

	public void del_repeat(String hpbm, SQLiteDatabase db) {
		// Deletes every goods row with this code, not just one.
		db.execSQL("DELETE FROM tb_hp WHERE hpbm=?", new Object[] { hpbm });
	}

	public void del_repeat_byid(String id, SQLiteDatabase db) {
		db.execSQL("DELETE FROM tb_hp WHERE id=?", new Object[] { id });
	}

	public void del_tableContent(String table) {
		exec(mcontext, "DELETE FROM " + table);
	}

	public void insert_into(String table, String[] cols, String[] values) {
		insert(mcontext, table, values(cols, values));
	}

	public void insert_into_fromfile(String table, String[] cols, String[] values,
			SQLiteDatabase db) {
		// The result of insert is not checked; a failed row is skipped silently.
		db.insert(table, null, values(cols, values));
	}

	// 从文件导入的货品: 新增货品
	public void insert_into_fromfile(String table, String[] cols, String[] values,
			SQLiteDatabase db, String ggtime) {
		ContentValues cv = values(cols, values);
		cv.put("ggtime", ggtime);
		// Put after values(), so these two override any ggtime or HPType in cols.
		cv.put("HPType", 1);
		db.insert(table, null, cv);
	}

	// 从云端下载的货品: 非新增货品
	public void insert_into_fromfile(String table, String[] cols, String[] values, String time,
			SQLiteDatabase db) {
		ContentValues cv = values(cols, values);
		cv.put("ggtime", time);
		cv.put("HPType", 0);
		db.insert(table, null, cv);
	}

	// true: 编码已存在
	public boolean isCheck_bm(String hpbm, SQLiteDatabase db) {
		return !"0".equals(value(db, "SELECT COUNT(*) FROM tb_hp WHERE hpbm=?",
				new String[] { hpbm }));
	}

	// true: id 已存在
	public boolean isCheck_id(String id, SQLiteDatabase db) {
		return !"0".equals(value(db, "SELECT COUNT(*) FROM tb_hp WHERE id=?", new String[] { id }));
	}

	public List<Map<String, Object>> queryList_CP(int dwtype, String[] cols, String text) {
		return query(mcontext, select(cols, "tb_company WHERE dwtype=? AND dwName LIKE '%'||?||'%'"),
				new String[] { String.valueOf(dwtype), text }, cols);
	}

	// 单号对应的最新单据id, "-1" = 无
	public String search_DJID(String mvdh) {
		// In SQL, mvdh=NULL never matches, so a null number needs its own IS NULL query.
		String id = mvdh == null
				? value(mcontext, "SELECT MAX(hpm_id) FROM tb_movem WHERE mvdh IS NULL", null)
				: value(mcontext, "SELECT MAX(hpm_id) FROM tb_movem WHERE mvdh=?",
						new String[] { mvdh });
		// MAX over no rows yields a NULL value, which is returned as "-1".
		return id == null ? "-1" : id;
	}

	// 导出: 日期范围内已保存的单据
	public List<Map<String, Object>> search_DJ_date(String sdate, String edate, String[] cols,
			int mType, int djType) {
		return query(mcontext, select(cols, "tb_movem WHERE mType=? AND mvdt>=? AND mvdt<=?"
				+ djType(djType) + " AND hpDetails IS NOT NULL ORDER BY mvdt"), new String[] {
				String.valueOf(mType), from(sdate), to(edate) }, cols);
	}

	// sql: condition appended as given (always ""); newest first
	public List<Map<String, Object>> search_DJ_from(String sql, String[] cols, int mType,
			int djType) {
		// sql is inserted into the SQL text between the fixed conditions and ORDER BY, with no
		// binding.
		return query(mcontext, select(cols, "tb_movem WHERE mType=?" + djType(djType)
				+ " AND hpDetails IS NOT NULL" + sql + " ORDER BY mvdt DESC"),
				new String[] { String.valueOf(mType) }, cols);
	}

	public List<Map<String, Object>> search_DJ_from(String[] cols, String d1, String d2,
			int mType, int djType) {
		return query(mcontext, select(cols, "tb_movem WHERE mType=? AND mvdt>=? AND mvdt<=?"
				+ djType(djType) + " AND hpDetails IS NOT NULL ORDER BY mvdt DESC"), new String[] {
				String.valueOf(mType), from(d1), to(d2) }, cols);
	}

	public List<Map<String, Object>> search_by_hpid(String[] cols, String hpid, SQLiteDatabase db) {
		// Returns every line for the good across all documents, on the caller's connection.
		return query(db, select(cols, "tb_moved WHERE hpid=?"), new String[] { hpid }, cols);
	}

	public List<Map<String, Object>> search_by_hpid(String[] cols, String hpid, String d1,
			String d2) {
		// Bare dates are widened to whole days, as in the header searches.
		return query(mcontext, select(cols, "tb_moved WHERE hpid=? AND mvddt>=? AND mvddt<=?"
				+ " ORDER BY mvddt"), new String[] { hpid, from(d1), to(d2) }, cols);
	}

	public List<Map<String, Object>> search_moved(String[] cols, int mvdType, String d1, String d2) {
		// Lines of one type across all documents, oldest first.
		return query(mcontext, select(cols, "tb_moved WHERE mvdType=? AND mvddt>=? AND mvddt<=?"
				+ " ORDER BY mvddt"), new String[] { String.valueOf(mvdType), from(d1), to(d2) },
				cols);
	}

	public void update_ggtime(String ggtime, String id, SQLiteDatabase db) {
		// Runs on the caller's connection, so it commits with the caller's transaction.
		db.execSQL("UPDATE tb_hp SET ggtime=? WHERE id=?", new Object[] { ggtime, id });
	}
}
