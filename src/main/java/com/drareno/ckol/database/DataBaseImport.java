package com.drareno.ckol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseImport extends SQLiteOpenHelper {

	static final String NAME = "strorage_moblie_ol.db";

	public DataBaseImport(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Back_up and Recover copy the database file byte for byte, so all data must be in that
		// one file and not in a write-ahead log.
		if (Build.VERSION.SDK_INT >= 16)
			setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 货品 (CurrKC defaults to '0': a file import may omit 库存数量, and Ruku_op reads it unchecked)
		db.execSQL("CREATE TABLE tb_hp (id INTEGER PRIMARY KEY, hpmc TEXT, hpbm TEXT, hptm TEXT,"
				+ " ggxh TEXT, jldw TEXT, sccs TEXT, jldw2 TEXT, lbs TEXT, lbid TEXT, rkckj TEXT,"
				+ " ckckj TEXT, hpsx TEXT, hpxx TEXT, bz TEXT, CurrKC TEXT DEFAULT '0', LBindex TEXT, ckckj2 TEXT,"
				+ " bignum TEXT, kcje TEXT, imgpath TEXT, res1 TEXT, res2 TEXT, res3 TEXT, res4 TEXT,"
				+ " res5 TEXT, res6 TEXT, resd1 TEXT, resd2 TEXT, ggtime TEXT, HPType INTEGER DEFAULT 1,"
				+ " spare1 TEXT, spare2 INTEGER)");
		// 单据 (mType 0 盘点, 1 入库, 2 出库; DJType -1 未导出, 1 已导出)
		db.execSQL("CREATE TABLE tb_movem (hpm_id INTEGER PRIMARY KEY AUTOINCREMENT, mvdh TEXT,"
				+ " mvdt TEXT, ckmc TEXT, ckid TEXT, depName TEXT, depId TEXT, dwName TEXT, jbr TEXT,"
				+ " hpDetails TEXT, actType TEXT, mType INTEGER, dwid TEXT, orderIndex TEXT,"
				+ " bigJLDW TEXT, bz TEXT, res1 TEXT, res2 TEXT, res3 TEXT, DJType INTEGER DEFAULT -1)");
		// 流水 (mvdType 1 入库, 2 出库, 4 未盘点, 0 已盘点)
		db.execSQL("CREATE TABLE tb_moved (hpd_id INTEGER PRIMARY KEY AUTOINCREMENT, hpid INTEGER,"
				+ " ckid TEXT, bzkc TEXT, azkc TEXT, btkc TEXT, atkc TEXT, mid INTEGER, mvddt TEXT,"
				+ " dactType TEXT, mvddirect INTEGER, msl TEXT, dj TEXT, zj TEXT, mvdType INTEGER,"
				+ " mvddh TEXT, bkcje TEXT, ordIndex TEXT, tax TEXT, sqdj TEXT, sqzj TEXT, msl2 TEXT,"
				+ " jldw2 TEXT, dwxs TEXT, res1 TEXT, res2 TEXT, resf1 TEXT, resf2 TEXT)");
		// 往来单位
		db.execSQL("CREATE TABLE tb_company (id INTEGER PRIMARY KEY AUTOINCREMENT, dwName TEXT,"
				+ " addr TEXT, fax TEXT, yb TEXT, net TEXT, lxr TEXT, phone TEXT, tel TEXT, qq TEXT,"
				+ " email TEXT, bz TEXT, dwtype INTEGER DEFAULT 0)");
		// 货品类别
		db.execSQL("CREATE TABLE tb_hplbTree (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " lev INTEGER, PID TEXT, ord INTEGER, sindex TEXT, lbs TEXT)");
		// 参数
		db.execSQL("CREATE TABLE tb_conf (GID TEXT, ItemID TEXT, ItemV TEXT, ord INTEGER)");
		db.execSQL("CREATE INDEX idx_hp_hpbm ON tb_hp(hpbm)");
		db.execSQL("CREATE INDEX idx_hp_hptm ON tb_hp(hptm)");
		db.execSQL("CREATE INDEX idx_moved_mid ON tb_moved(mid)");
		db.execSQL("CREATE INDEX idx_moved_hpid ON tb_moved(hpid)");
		db.execSQL("CREATE INDEX idx_movem_mvdh ON tb_movem(mvdh)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists; Recover copies older backup files in place.
	}

	static SQLiteDatabase open(Context context) {
		return new DataBaseImport(context, NAME, null, 1).getWritableDatabase();
	}

	/** "SELECT c1,c2,... FROM " + rest */
	static String select(String[] cols, String rest) {
		return "SELECT " + TextUtils.join(",", cols) + " FROM " + rest;
	}

	/**
	 * One HashMap per row; the value of column i (a String, null for NULL) is stored under keys[i]
	 * without any alias prefix ("a.id" -> "id").
	 */
	static List<Map<String, Object>> query(SQLiteDatabase db, String sql,
			String[] args, String[] keys) {
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < keys.length; i++)
					map.put(keys[i].substring(keys[i].indexOf('.') + 1), c.getString(i));
				ls.add(map);
			}
		} finally {
			c.close();
		}
		return ls;
	}

	static List<Map<String, Object>> query(Context context, String sql,
			String[] args, String[] keys) {
		SQLiteDatabase db = open(context);
		try {
			return query(db, sql, args, keys);
		} finally {
			db.close();
		}
	}

	/** First column of the first row, null when there is no row. */
	static String value(SQLiteDatabase db, String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static String value(Context context, String sql, String[] args) {
		SQLiteDatabase db = open(context);
		try {
			return value(db, sql, args);
		} finally {
			db.close();
		}
	}

	static void exec(Context context, String sql, Object... args) {
		SQLiteDatabase db = open(context);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/** values[i] goes to cols[i] for i < cols.length; extra values are ignored. */
	static ContentValues values(String[] cols, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			cv.put(cols[i], values[i]);
		return cv;
	}

	/** SQLiteDatabase.insert: a failed row returns -1 instead of throwing. */
	static long insert(Context context, String table, ContentValues cv) {
		SQLiteDatabase db = open(context);
		try {
			return db.insert(table, null, cv);
		} finally {
			db.close();
		}
	}
}
