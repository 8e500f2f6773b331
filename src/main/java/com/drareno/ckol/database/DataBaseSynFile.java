/*
 * Imports goods records into the tb_hp table or company records into the tb_company table from a
 * tab-separated GBK text file or the first sheet of an xls workbook. The constructor's flag picks
 * goods (0) or companies (1), and Input is the only entry point that opens the database and wraps
 * the whole import in one transaction. The file's header row, at the configured start index, is
 * matched against display labels to get database column names. Each data row up to the end index
 * is then filtered, validated and written through DataBaseOperateMethod. The header mapping, the
 * generated-id counter and the result code live in fields that the per-format methods share during
 * one Input call.
 */
package com.drareno.ckol.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.drareno.ckol.Import_dw;
import com.drareno.ckol.Import_file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

public class DataBaseSynFile {

	/**
	 * Display labels and name_db are parallel: the label at index i maps to the goods column at
	 * index i. Input may overwrite labels, and the overwrite persists on this instance.
	 */
	String[] name = { "货品ID", "条形码", "货品名称", "货品编号", "货品类型", "规格型号", "计量单位",
			"库存数量", "换算单位", "换算比例", "货品上限", "货品下限", "生产厂商", "备注", "入库参考价",
			"出库参考价", "自定义字段1", "自定义字段2", "自定义字段3" };
	String[] name_db = { "id", "hptm", "hpmc", "hpbm", "lbs", "ggxh",
			"jldw", "CurrKC", "jldw2", "bignum", "hpsx", "hpxx", "sccs", "bz",
			"rkckj", "ckckj", "res1", "res2", "res3" };
	/**
	 * Company display labels, parallel to name_db_cp in the same way as the goods arrays.
	 */
	String[] name_cp = { "单位名称", "地址", "传真", "邮编", "网址", "默认联系人", "手机",
			"联系电话", "QQ", "邮件", "备注" };
	String[] name_db_cp = { "dwName", "addr", "fax", "yb", "net", "lxr",
			"phone", "tel", "qq", "email", "bz" };
	/**
	 * The header row mapped to column names, with "" for unmatched cells; it keeps the header's
	 * cell positions so row values can be picked by index.
	 */
	String[] Column_Name;
	/**
	 * The column names actually written, which are non-empty and in header order, plus any
	 * appended derived columns; real_values must stay aligned with it entry for entry.
	 */
	String[] real_name;
	String[] real_values;
	String[] ss;
	String start;
	String end;
	/**
	 * position_s is the 0-based index of the header row; position_d is the index of the last data
	 * row, inclusive.
	 */
	int position_s, position_d;
	/**
	 * The database is opened only inside Input and is shared by every import method it calls.
	 */
	SQLiteDatabase db;
	DataBaseOperateMethod dm_op;
	private Context mcontext;
	/**
	 * A flag of 0 imports goods and 1 imports companies; any other value imports nothing.
	 */
	private int flag;
	private SharedPreferences shared;
	/**
	 * The result code that Input returns, set by the import methods as they run.
	 */
	int flag_bk = 0;
	/**
	 * A counter for generated goods ids, loaded from preferences, decremented once per new row and
	 * saved back afterwards.
	 */
	int id;

	public DataBaseSynFile(Context context, int flag) {
		this.mcontext = context;
		this.flag = flag;
	}

	// 批量导入
	public int Input(String path, String filename) {
		// The result code is reset so that a code from an earlier call on this instance does not
		// leak into this one.
		flag_bk = 0;
		dm_op = new DataBaseOperateMethod(mcontext);
		String[] names_st2 = { Import_file.shpid, Import_file.stm,
				Import_file.smc, Import_file.sbm, Import_file.slb,
				Import_file.sgg, Import_file.sdw, Import_file.skc,
				Import_file.sdw2, Import_file.sbignum, Import_file.ssx,
				Import_file.sxx, Import_file.ssccs, Import_file.sbz,
				Import_file.srkckj, Import_file.sckckj, Import_file.sres1,
				Import_file.sres2, Import_file.sres3 };

		String[] names_st3 = { Import_dw.smc, Import_dw.saddr, Import_dw.sfax,
				Import_dw.syb, Import_dw.snet, Import_dw.slxr,
				Import_dw.sphone, Import_dw.stel, Import_dw.sqq,
				Import_dw.semail, Import_dw.sbz };
		shared = mcontext.getSharedPreferences("MyDB",
				Context.MODE_PRIVATE);
		// A non-empty configured label replaces the default at the same index, so header text in
		// the file must match the configured label rather than the default.
		switch (flag) {
		case 0:
			for (int i = 0; i < names_st2.length; i++) {
				if (!names_st2[i].equals("")) {
					name[i] = names_st2[i];
				}
				start = Import_file.st;
				end = Import_file.ed;
			}
			break;

		case 1:
			for (int i = 0; i < names_st3.length; i++) {
				if (!names_st3[i].equals("")) {
					name_cp[i] = names_st3[i];
				}
				start = Import_dw.st;
				end = Import_dw.ed;
			}
			break;

		default:
			break;
		}

		// With the header at 2 and the end at 10, rows 3 through 10 are imported; an end of 2 or
		// less returns -1 without touching the database.
		position_s = Integer.valueOf(start);
		position_d = Integer.valueOf(end);

		// Defaults to -1 when no counter has been saved yet, so the first generated ids are -1, -2
		// and so on.
		id = shared.getInt("id", -1);

		// The return codes are 0 for success, -1 when the end row is not after the start row, -2
		// for an unsupported goods file extension, -3 when the import threw and was rolled back or
		// the xls file could not be read, and a positive column-check code otherwise.
		if (position_d > position_s) {
			DataBaseImport dbHelper = new DataBaseImport(mcontext,
					"strorage_moblie_ol.db", null, 1);
			db = dbHelper.getWritableDatabase();
			// Rows are inserted inside one transaction, so an exception escaping the import
			// methods discards every insert from this call.
			db.beginTransaction();
			try {
				switch (flag) {
				case 0:
					Input_hp(path, filename);
					break;
				case 1:
					Input_dw(path, filename);
					break;

				default:
					break;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Stores the counter as it stands in the field at the moment of the exception.
				shared.edit().putInt("id", id).commit();
				flag_bk = -3;

			} finally {
				db.endTransaction();
			}
			db.close();
			return flag_bk;
		} else
			return -1;
	}

	// 导入货品
	public void Input_hp(String path, String filename) {
		// Only the text after the last dot is compared, so "a.xls" and "a.b.xls" both check "xls".
		String[] parts = filename.split("\\.");

		// 获取系统的当前的时间，并格式化
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The timestamp is taken once per import, so every goods row written or touched in this
		// call shares the same ggtime.
		Date curDate = new Date(System.currentTimeMillis());
		Import_file.ggtime = formatter.format(curDate);

		if (parts[parts.length - 1].equals("txt")) {
			inputTXT(path, filename);
		} else if (parts[parts.length - 1].equals("xls")) {
			inputEXCEL(path, filename);
		} else {
			// Only goods imports report an unsupported extension.
			flag_bk = -2;

		}

	}

	// 导入单位
	public void Input_dw(String path, String filename) {
		// Any extension other than txt or xls imports nothing and leaves the result code
		// unchanged, so Input returns 0.
		String[] parts = filename.split("\\.");
		if (parts[parts.length - 1].equals("txt")) {
			inputTXT(path, filename);
		} else if (parts[parts.length - 1].equals("xls")) {
			inputEXCEL(path, filename);
		}

	}

	public void inputTXT(String path, String filename) {
		switch (flag) {
		case 0:
			ss = readFile(path);
			// If the file is missing or cannot be read, readFile returns null. ss.length then throws outside the
			// per-row try, Input catches it, rolls back and returns -3.
			for (int i = position_s; i < ss.length; i++) {
				try {
					// The -1 limit keeps trailing empty fields, so a row ending in tabs still has
					// one cell per header column.
					String[] t = ss[i].split("\t", -1);
					if (i == position_s) {
						Column_Name = Gt_ColumnName(t, name, name_db);
						real_name = Gt_realName(Column_Name);
						// When ids are not taken from the file, Gt_realName has dropped any id
						// column, and "id" is appended here so that the generated id added to each
						// row's values lines up with it.
						if (Import_file.c1 == false) {
							real_name = Gt_realName_hpid(real_name);
						}
						// A failed check on the filtered names records the code recomputed on the
						// raw header mapping and ends the loop, so no rows are imported.
						if (isCheck_Colunm(real_name) != 0) {
							flag_bk = isCheck_Colunm(Column_Name);
							break;
						} else {
							continue;
						}
					}
					if (i <= position_d) {
						// Rows with fewer cells than the header are skipped silently.
						if (t.length >= Column_Name.length) {
							real_values = Gt_realValues(t, Column_Name);
							if (isCheck_Values(real_name, real_values)) {
								// A row whose goods code already exists is treated as a match for
								// the existing record, whatever id the file gives.
								if (dm_op.isCheck_bm(Gt_bm(real_name,
										real_values), db)) {
									String oldid = dm_op.Gt_hpid(Gt_bm(
											real_name, real_values), db);
									// The c2 option replaces the existing record and keeps its old
									// id; without c2, only the existing record's ggtime is
									// refreshed.
									if (Import_file.c2) {
										dm_op.del_repeat(Gt_bm(real_name,
												real_values), db);
										real_values = set_hpid(real_values,
												real_name, oldid + "");
										dm_op.insert_into_fromfile(
												"tb_hp",
												real_name,
												real_values,
												db,
												Import_file.ggtime);
									} else {
										dm_op.update_ggtime(
												Import_file.ggtime,
												oldid, db);
									}
								} else {
									// 如果没选id
									if (!Import_file.c1) {
										// New rows get the next generated id, and any record
										// already holding that id is deleted first, so the insert
										// cannot clash with it.
										real_values = Gt_realValues_hpid(
												real_values, id + "");
										if (dm_op.isCheck_id(id + "", db)) {
											dm_op.del_repeat_byid(id + "", db);
										}
										id--;
									} else if (dm_op.isCheck_id(Gt_id(
											real_name, real_values), db)) {
										dm_op.del_repeat_byid(Gt_id(real_name,
												real_values), db);
									}
									dm_op.insert_into_fromfile("tb_hp",
											real_name, real_values, db,
											Import_file.ggtime);
								}
							}
						}
					} else {
						break;
					}

				} catch (Exception e) {
				}
			}
			// Saves the counter even when the header check failed, so the next import continues
			// the sequence.
			shared.edit().putInt("id", id).commit();
			break;
		case 1:
			ss = readFile(path);
			for (int i = position_s; i < ss.length; i++) {
				try {

					String[] t = ss[i].split("\t", -1);

					if (i == position_s) {
						Column_Name = Gt_ColumnName(t, name_cp, name_db_cp);
						// Unlike the xls path, no dwtype column is appended here.
						real_name = Gt_realName(Column_Name);
						if (isCheck_Colunm_dw(real_name) != 0) {
							flag_bk = isCheck_Colunm_dw(Column_Name);
							break;
						} else {
							continue;
						}
					}
					if (i <= position_d) {

						if (t.length >= Column_Name.length) {
							real_values = Gt_realValues(t, Column_Name);
							if (isCheck_Values_dw(real_name, real_values)) {
								dm_op.insert_into_fromfile("tb_company",
										real_name, real_values, db);
							}
						}
					} else {
						break;
					}

				} catch (Exception e) {
					continue;
				}
			}
			break;
		default:
			break;
		}

	}

	public void inputEXCEL(String path, String filename) {
		try {
			// Only the first sheet is read; a file that jxl cannot open lands in the outer catch
			// and gives -3.
			Workbook book = Workbook.getWorkbook(new File(path));
			book.getNumberOfSheets();
			Sheet sheet = book.getSheet(0);
			int Rows = sheet.getRows();
			int Cols = sheet.getColumns();
			String[] s = new String[Cols];
			switch (flag) {
			case 0:
				// Unlike inputTXT, scanning starts at row 0, so rows above position_s also reach
				// the row branch below.
				for (int i = 0; i < Rows; i++) {
					try {
						for (int j = 0; j < Cols; j++) {
							s[j] = sheet.getCell(j, i).getContents();
						}
						if (i == position_s) {
							Column_Name = Gt_ColumnName(s, name, name_db);
							real_name = Gt_realName(Column_Name);
							if (Import_file.c1 == false) {
								real_name = Gt_realName_hpid(real_name);
							}
							if (isCheck_Colunm(real_name) != 0) {
								flag_bk = isCheck_Colunm(Column_Name);
								break;
							} else {
								continue;
							}
						}
						if (i <= position_d) {
							// s and Column_Name both have Cols entries once the header is mapped,
							// so this test always passes here.
							if (s.length >= Column_Name.length) {
								real_values = Gt_realValues(s, Column_Name);

								if (isCheck_Values(real_name, real_values)) {
									if (dm_op.isCheck_bm(Gt_bm(real_name,
											real_values), db)) {
										String oldid = dm_op.Gt_hpid(Gt_bm(
												real_name, real_values), db);
										if (Import_file.c2) {
											dm_op.del_repeat(Gt_bm(real_name,
													real_values), db);
											real_values = set_hpid(real_values,
													real_name, oldid + "");
											dm_op.insert_into_fromfile(
													"tb_hp",
													real_name,
													real_values,
													db,
													Import_file.ggtime);

										} else {
											dm_op.update_ggtime(
													Import_file.ggtime,
													oldid, db);
										}

									} else {
										// 如果没选id
										if (!Import_file.c1) {
											real_values = Gt_realValues_hpid(
													real_values, id + "");
											if (dm_op.isCheck_id(id + "", db)) {
												dm_op.del_repeat_byid(id + "",
														db);
											}
											id--;
										} else if (dm_op.isCheck_id(Gt_id(
												real_name, real_values), db)) {
											dm_op.del_repeat_byid(Gt_id(
													real_name, real_values), db);
										}
										dm_op.insert_into_fromfile("tb_hp",
												real_name, real_values, db,
												Import_file.ggtime);
									}

								}
							}
						} else {
							break;
						}

					} catch (Exception e) {
						continue;
					}
				}
				shared.edit().putInt("id", id).commit();
				break;
			case 1:
				for (int i = 0; i < Rows; i++) {
					try {
						for (int j = 0; j < Cols; j++) {
							s[j] = sheet.getCell(j, i).getContents();
						}
						if (i == position_s) {
							Column_Name = Gt_ColumnName(s, name_cp,
									name_db_cp);
							real_name = Gt_realName(Column_Name);
							// Company rows from xls get an extra dwtype column, and
							// Gt_realValues_dw supplies its value "0".
							real_name = Gt_realName_dw(real_name);
							if (isCheck_Colunm_dw(real_name) != 0) {
								flag_bk = isCheck_Colunm_dw(Column_Name);
								break;
							} else {
								continue;
							}
						}
						if (i <= position_d) {
							real_values = Gt_realValues(s, Column_Name);
							real_values = Gt_realValues_dw(real_values);
							if (isCheck_Values_dw(real_name, real_values)) {
								dm_op.insert_into_fromfile("tb_company",
										real_name, real_values, db);
								if (s.length != Column_Name.length) {

								}
							}
						} else {
							break;
						}

					} catch (Exception e) {
						continue;
					}
				}
				break;
			default:
				break;
			}
			book.close();

		} catch (Exception e) {
			// A per-row failure only skips that row, but an exception outside the row loop ends
			// the whole import with -3.
			flag_bk = -3;
		}

	}

	/**
	 * For each header cell, the first label that equals it selects the column at that index; for
	 * example, {"条形码", "foo"} maps to {"hptm", ""}.
	 */
	public String[] Gt_ColumnName(String[] s, String[] labels, String[] columns) {
		String[] b_s = new String[s.length];
		for (int j = 0; j < s.length; j++) {
			for (int i = 0; i < labels.length; i++) {
				if (s[j].equals(labels[i])) {
					b_s[j] = columns[i];
					break;
				} else if (i == (labels.length - 1)) {
					b_s[j] = "";
				}

			}
		}

		return b_s;
	}

	/**
	 * Returns every line of a GBK text file, or null when the file does not exist or cannot be
	 * read; an empty file gives an empty array.
	 */
	public String[] readFile(String path) {
		File f = new File(path);
		String[] lines = null;
		List<String> ls = new ArrayList<String>();
		if (f.exists()) {
			try {

				// FileInputStream为操作字节流的抽象类;InputStreamReader为字符流
				// 字节流向字符流的转换; BufferedReader的作用是为其他字符输入流添加一些缓冲功能。
				BufferedReader read = new BufferedReader(
						new InputStreamReader(new FileInputStream(f), "GBK"));
				String line = null;
				while ((line = read.readLine()) != null) {
					ls.add(line);
				}
				read.close();

			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			lines = new String[ls.size()];
			for (int i = 0; i < ls.size(); i++) {
				lines[i] = ls.get(i);
			}
		}
		return lines;
	}

	/**
	 * Both lookups return the value at the first matching column name, or "" when the column is
	 * absent; names and values must be aligned.
	 */
	public String Gt_bm(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("hpbm")) {
				return values[i];
			}
		}
		return "";
	}

	public String Gt_id(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("id")) {
				return values[i];
			}
		}
		return "";
	}

	// 判断导入的值是否存在空值
	public boolean isCheck_Values_dw(String[] names, String[] values) {
		// 单位名称判断
		for (int i = 0; i < names.length; i++) {
			// A company row is rejected only when it has a dwName column with a blank value.
			if (names[i].equals("dwName") && values[i].equals("")) {
				return false;
			}
		}
		return true;
	}

	// 判断导入的值是否存在空值
	public boolean isCheck_Values(String[] names, String[] values) {
		// 编码判断
		for (int i = 0; i < names.length; i++) {
			// The goods code is always required, the name is required only under c3, and the id is
			// required only when ids come from the file.
			if (names[i].equals("hpbm") && values[i].equals("")) {
				return false;
			}
			if ((Import_file.c3 && names[i].equals("hpmc") && values[i].equals(""))) {
				return false;

			}
			if (Import_file.c1) {
				if (names[i].equals("id") && values[i].equals("")) {
					return false;
				}

			}
		}

		return true;

	}

	// 判断是否包含单位名称列
	public int isCheck_Colunm_dw(String[] s) {

		// Returns 0 when a dwName column is present and 1 otherwise.
		for (int i = 0; i < s.length; i++) {
			if (s[i].equals("dwName")) {
				return 0;
			}

		}
		return 1;
	}

	/*
	 * 0.正常 1.没有列 2.存在重复的列名 3.缺少货品ID列 4.缺少货品名称列 5.缺少编码列 6.货品ID列重复
	 */
	public int isCheck_Colunm(String[] s) {
		// Checks run in the documented order, and the first failure's code is returned.
		if (s.length == 0) {
			return 1;
		}
		// 是否存在一样的列名
		for (int i = 0; i < s.length; i++) {
			for (int j = i + 1; j < s.length; j++) {

				// Blank entries, which are unmatched header cells, are not counted as duplicates.
				if (s[i].equals(s[j]) && !(s[i].equals(""))) {
					return 2;
				}
			}
		}
		if (Import_file.c1) {
			int i = 0;
			for (; i < s.length; i++) {
				if (s[i].equals("id")) {
					break;
				}
			}
			if (i == s.length) {
				return 3;
			}
		} else {
			// Counts id columns; a count of exactly two gives 6.
			int j = 0;
			for (int i = 0; i < s.length; i++) {
				if (s[i].equals("id")) {
					j++;
				}
			}
			if (j == 2) {
				return 6;
			}

		}
		if (Import_file.c3) {
			int i = 0;
			for (; i < s.length; i++) {
				if (s[i].equals("hpmc"))
					break;
			}
			if (i == s.length)
				return 4;
		}
		// 是否包含编码列
		int i = 0;
		for (; i < s.length; i++) {
			if (s[i].equals("hpbm"))
				break;
		}
		if (i == s.length) {
			return 5;
		}

		return 0;

	}

	// 用于追加一个货品id，并在原来的基础上构建新的数组
	public String[] Gt_realName_hpid(String[] src) {
		// Adds "id" as the last name, matching Gt_realValues_hpid, which adds the generated id as
		// the last value.
		String[] dst = new String[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
		dst[dst.length - 1] = "id";
		return dst;

	}

	// 用于追加一个dwtype单位类别，并在原来的基础上构建新的数组
	public String[] Gt_realName_dw(String[] src) {
		String[] dst = new String[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
		dst[dst.length - 1] = "dwtype";
		return dst;

	}

	/**
	 * For example, {"A1", "Pen"} with id "-3" gives {"A1", "Pen", "-3"}.
	 */
	public String[] Gt_realValues_hpid(String[] src, String id) {
		String[] dst = new String[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
		dst[dst.length - 1] = id;
		return dst;
	}

	public String[] Gt_realValues_dw(String[] src) {
		String[] dst = new String[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			dst[i] = src[i];
		}
		dst[dst.length - 1] = "0";
		return dst;
	}

	/**
	 * Must filter exactly as Gt_realValues does, or names and values misalign; for example,
	 * {"hpbm", "", "lbs", "id"} with c1 off gives {"hpbm", "lbs", "LBindex", "lbid"}.
	 */
	public String[] Gt_realName(String[] s) {
		List<String> ls1 = new ArrayList<String>();
		boolean flag = false;
		// 用于新增加的字段
		for (int i = 0; i < s.length; i++) {
			if (!s[i].equals("")) {
				if (s[i].equals("lbs")) {
					flag = true;

				}
				if (Import_file.c1 == false && s[i].equals("id")) {
					continue;
				}
				ls1.add(s[i]);
			}
		}
		if (flag) {
			ls1.add("LBindex");
			ls1.add("lbid");
		}
		String[] name2 = new String[ls1.size()];
		for (int i = 0; i < ls1.size(); i++) {
			name2[i] = ls1.get(i);
		}
		return name2;

	}

	/**
	 * Values follow the columns Gt_realName keeps, in header order. Blank hpxx and hpsx become "0". For
	 * columns {"hpbm", "", "hpsx"} and values {"A1", "n", ""}, the result is {"A1", "0"}.
	 */
	public String[] Gt_realValues(String[] values, String[] columns) {
		// The caller must pass at least as many values as columns, because values are read by
		// column index.
		List<String> ls1 = new ArrayList<String>();
		List<Map<String, Object>> ls2 = new ArrayList<Map<String, Object>>();
		boolean flag = false;

		for (int i = 0; i < columns.length; i++) {
			if (!columns[i].equals("") && !(Import_file.c1 == false && columns[i].equals("id"))) {
				if (columns[i].equals("lbs")) {
					flag = true;
					String lbs = values[i];

					// A category that GetLB cannot find is written as "", and so are LBindex and
					// lbid; otherwise the first match supplies both.
					ls2 = dm_op.GetLB(lbs, db);
					if (ls2.size() == 0) {
						ls1.add("");
					} else {
						// ls2 不为空
						ls1.add(lbs);
					}
				} else {
					if (columns[i].equals("hpxx")) {
						if (values[i].equals("")) {
							ls1.add("0");
						} else {
							ls1.add(values[i]);
						}
					} else if (columns[i].equals("hpsx")) {
						if (values[i].equals("")) {
							ls1.add("0");
						} else {
							ls1.add(values[i]);
						}
					} else {
						ls1.add(values[i]);
					}

				}

			}
		}
		// These two values fill the LBindex and lbid names that Gt_realName appends when an lbs
		// column exists.
		if (flag) {
			if (ls2.size() == 0) {
				ls1.add("");
				ls1.add("");

			} else {
				ls1.add((String) ls2.get(0).get("index"));
				ls1.add((String) ls2.get(0).get("id"));
			}
		}
		String[] a2 = new String[ls1.size()];
		for (int i = 0; i < ls1.size(); i++) {
			a2[i] = ls1.get(i);
		}
		return a2;
	}

	/**
	 * Each position named "id" gets the given id and every other position copies the value at the
	 * same index, so names may be one longer than values when "id" is last; for example, names
	 * {"hpbm", "hpmc", "id"} with values {"A1", "Pen"} and id "7" give {"A1", "Pen", "7"}.
	 */
	public String[] set_hpid(String[] values, String[] names, String id) {
		List<String> ls1 = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			if (!names[i].equals("id")) {
				ls1.add(values[i]);
			} else
				ls1.add(id);
		}
		String[] a2 = new String[ls1.size()];
		for (int i = 0; i < ls1.size(); i++) {
			a2[i] = ls1.get(i);
		}
		return a2;
	}

}
