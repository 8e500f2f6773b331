/*
 * Runs the import and export screens under Robolectric, each reached by clicking a row of the
 * Other screen and following the Intent that click starts. Inputs are written under drareno/导入 on
 * external storage, either as GBK text or as jxl workbooks. Outputs are read back from drareno/导出,
 * either through jxl or as GB2312 text. ok() waits for the toast the screen shows once its work
 * has finished. ex and q open their own connection to the app's database file to seed rows and to
 * flatten query results into "a|b;" strings.
 */
package com.drareno.ckol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.drareno.ckol.database.DataBaseImport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Import and export of goods, units and documents, started from the Other tab. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	@Test
	public void importGoodsTxtFromHeaderRowToEndRow() throws Exception {
		txt("hp.txt", "说明\n货品编号\t货品名称\t规格型号\nA1\t苹果\t大\nA2\t梨\t\nA3\t桃\t中\n");
		Activity a = open(R.id.import_hp);
		a.findViewById(R.id.look).performClick();
		// The look button opens a dialog listing the files found; item 0 picks the file written
		// above.
		shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist)).performItemClick(0);
		set(a, R.id.start, "1");
		set(a, R.id.end, "3");
		assertEquals("导入成功", ok(a));
		assertEquals("-2|A2|梨||1;-1|A1|苹果|大|1;", q("SELECT id,hpbm,hpmc,ggxh,HPType FROM tb_hp ORDER BY id"));
	}

	@Test
	public void goodsImportRefusalsAndCaptions() throws Exception {
		Activity a = open(R.id.import_hp);
		((CheckBox) a.findViewById(R.id.ck3)).setChecked(true);
		set(a, R.id.path, xls("hp.xls", new String[][] { { "编码", "货品名称" }, { "B1", "桔" }, { "B2", "" } }).getPath());
		set(a, R.id.bm, "编码");
		assertEquals("导入成功", ok(a));
		// Only B1 is stored; the B2 line with an empty name is dropped without failing the import.
		assertEquals("B1;", q("SELECT hpbm FROM tb_hp"));
		set(a, R.id.bm, "");
		// With no caption for the code, or with no name column in the file, the import is refused
		// before anything is written.
		assertEquals("没有货品编码", ok(a));
		set(a, R.id.path, txt("mc.txt", "货品编号\nZ1\n").getPath());
		assertEquals("货品名称为空", ok(a));
		set(a, R.id.path, txt("hp.doc", "货品编号\t货品名称\nZ1\tz\n").getPath());
		// Files are accepted by extension only: a .doc is refused even though its content is valid
		// tab-separated text.
		assertEquals("文件格式有误，只支持txt或xls", ok(a));
		set(a, R.id.path, txt("bad.xls", "货品编号\tZ1\n").getPath());
		// A text file named .xls is not a workbook, so jxl fails and the import error toast is
		// shown.
		assertEquals("导入异常", ok(a));
		set(a, R.id.start, "5");
		set(a, R.id.end, "5");
		// Start 5 and end 5 are refused at once, without waiting for a toast; the start row must
		// be strictly less than the end row.
		a.findViewById(R.id.ok).performClick();
		assertEquals("导入起始位置:开始行应该小于结束行", ShadowToast.getTextOfLatestToast());
		assertEquals("B1;", q("SELECT hpbm FROM tb_hp"));
	}

	@Test
	public void goodsIdColumnUsedOnlyWhenTicked() throws Exception {
		Activity a = open(R.id.import_hp);
		set(a, R.id.path, txt("id.txt", "货品ID\t货品编号\t货品名称\n77\tC1\t李\n").getPath());
		// Without ck1 the ID column is ignored and C1 gets the next new id, -1; with ck1 ticked D1
		// keeps the file's 77.
		assertEquals("导入成功", ok(a));
		((CheckBox) a.findViewById(R.id.ck1)).setChecked(true);
		set(a, R.id.path, txt("id2.txt", "货品ID\t货品编号\t货品名称\n77\tD1\t杏\n").getPath());
		assertEquals("导入成功", ok(a));
		assertEquals("-1|C1|李;77|D1|杏;", q("SELECT id,hpbm,hpmc FROM tb_hp ORDER BY id"));
	}

	@Test
	public void importGoodsPickedThroughTheChooser() throws Exception {
		Uri doc = Uri.parse("content://docs/document/7");
		// Registers Docs under the "docs" authority so the chooser's URI resolves, and the shadow
		// resolver returns the GBK bytes when the URI is opened.
		Robolectric.setupContentProvider(Docs.class, "docs");
		Activity a = open(R.id.import_hp);
		shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("货品编号\t货品名称\nE1\t枣\n".getBytes("GBK")));
		a.findViewById(R.id.look).performClick();
		// scan_other in the file dialog starts the system picker for a result; answering it with
		// the URI makes the screen read the document through the resolver.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scan_other).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(doc));
		assertEquals("导入成功", ok(a));
		assertEquals("E1|枣;", q("SELECT hpbm,hpmc FROM tb_hp"));
	}

	/** The provider of a document that the system chooser hands back: it names the document hp.txt. */
	public static class Docs extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores projection, selection and order, and always answers with one row naming the
		 * document.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "hp.txt" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void importUnitsTxt() throws Exception {
		Activity a = open(R.id.import_dw);
		set(a, R.id.path, txt("dw.txt", "序号\t单位名称\t地址\n1\t甲公司\t北京\n2\t乙公司\t\n").getPath());
		assertEquals("导入成功", ok(a));
		assertEquals("甲公司;乙公司;", q("SELECT dwName FROM tb_company ORDER BY id"));
	}

	@Test
	public void unitImportCaptionAndRefusal() throws Exception {
		Activity a = open(R.id.import_dw);
		set(a, R.id.path, xls("dw.xls", new String[][] { { "公司", "地址" }, { "丙", "广州" } }).getPath());
		// No column carries the default caption, so the import is refused until dwname names the
		// "公司" column. The unit is then stored with dwtype 0.
		assertEquals("没有单位名称", ok(a));
		set(a, R.id.dwname, "公司");
		assertEquals("导入成功", ok(a));
		assertEquals("丙|广州|0;", q("SELECT dwName,addr,dwtype FROM tb_company"));
	}

	@Test
	public void exportGoodsChosenColumnsAndMarks() throws Exception {
		// A1 is not yet exported (HPType 1) and A2 already is (HPType 0).
		ex("INSERT INTO tb_hp(id,hpbm,hpmc,hptm,lbs,HPType) VALUES(1,'A1','苹果','t1','水果',1),(2,'A2','梨','t2','水果',0)");
		Activity a = open(R.id.export_hp);
		// Ticking ck1 narrows the list to the one goods not yet exported; the second click
		// restores both.
		a.findViewById(R.id.ck1).performClick();
		assertEquals(1, ((ListView) a.findViewById(R.id.hplist)).getAdapter().getCount());
		a.findViewById(R.id.ck1).performClick();
		a.findViewById(R.id.chose_ziduan).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Unticking these leaves the export with only the code and name columns.
		for (int id : new int[] { R.id.tm, R.id.gg, R.id.dw, R.id.sx, R.id.xx, R.id.sccs, R.id.bz, R.id.dw2, R.id.bignum,
				R.id.kc, R.id.rkckj, R.id.ckckj, R.id.res1, R.id.res2, R.id.res3, R.id.lb })
			((CheckBox) d.findViewById(id)).setChecked(false);
		d.findViewById(R.id.choseok).performClick();
		a.findViewById(R.id.chose_ziduan).performClick();
		// Reopening the field chooser shows lb still unticked, so choices confirmed with choseok
		// are kept.
		assertFalse(((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lb)).isChecked());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chosecancel).performClick();
		a.findViewById(R.id.all).performClick();
		set(a, R.id.mc, "名称");
		set(a, R.id.name, "");
		// An empty file name is refused at once, without waiting for a toast.
		a.findViewById(R.id.ok).performClick();
		assertEquals("导出文件名不能为空", ShadowToast.getTextOfLatestToast());
		set(a, R.id.name, "hp");
		assertEquals("导出成功", ok(a));
		// The first row holds the captions, with the name column renamed to "名称". Each trailing
		// comma comes from read(). Both goods are then marked exported, HPType 0.
		assertEquals("货品编号,名称,;A1,苹果,;A2,梨,;", read(new File(dir("导出"), "hp.xls")));
		assertEquals("0;0;", q("SELECT HPType FROM tb_hp"));
	}

	@Test
	public void exportDocumentsMarksThemAndThenHasNone() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ex("INSERT INTO tb_hp(id,hpbm) VALUES(1,'A1')");
		ex("INSERT INTO tb_movem(hpm_id,mvdh,mvdt,dwName,jbr,actType,mType,hpDetails,bz) VALUES"
				+ "(1,'R1','" + now + "','甲','张','采购',1,'x','b'),(2,'P1','" + now + "','','李','',0,'x','')");
		ex("INSERT INTO tb_moved(hpid,mid,msl,dj,zj) VALUES(1,1,'5','2','10'),(1,2,'7',NULL,NULL)");
		// A static that must be set before UnDaochu_DJ is built.
		UnDaochu_DJ.from = 0;
		Activity u = Robolectric.buildActivity(UnDaochu_DJ.class).setup().get();
		u.findViewById(R.id.add).performClick();
		Activity a = Robolectric.buildActivity(Export_DJ.class, shadowOf(u).getNextStartedActivity()).setup().get();
		assertEquals("导出成功", ok(a));
		String f = exported();
		// Started from UnDaochu_DJ, only the stock check P1 is exported. Its line has no price or
		// total, so only the code and quantity are written.
		assertTrue(f, f.contains("[盘点-P1]\n经办人=李\n仓库=\n备注=\n明细=\nA1\t7\n") && !f.contains("R1"));
		a = open(R.id.export_dj);
		set(a, R.id.name, "主仓");
		assertEquals("导出成功", ok(a));
		f = exported();
		// Started from the Other tab with a warehouse name, the export takes R1 only, since P1 is
		// already marked. After both exports every document has DJType 1, and a third export finds
		// nothing to write.
		assertTrue(f, f.contains("[入库-R1]\n往来单位=甲\n类型=采购\n经办人=张\n仓库=主仓\n备注=b\n明细=\nA1\t5\t2\t10\n") && !f.contains("P1"));
		assertEquals("1|1;2|1;", q("SELECT hpm_id,DJType FROM tb_movem"));
		assertEquals("当前时间段没有单据", ok(a));
	}

	/** A document file that cannot be written (a file stands where the 导出 folder goes) is no success and marks nothing. */
	@Test
	public void exportDocumentsUnwrittenStayUnmarked() throws Exception {
		ex("INSERT INTO tb_movem(hpm_id,mvdh,mvdt,mType,hpDetails) VALUES(1,'R1','"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "',1,'x')");
		// A plain file at the 导出 path stops the export folder from being made, so the export fails
		// and R1 keeps DJType -1.
		new File(dir(""), "导出").createNewFile();
		assertEquals("导出异常", ok(open(R.id.export_dj)));
		assertEquals("1|-1;", q("SELECT hpm_id,DJType FROM tb_movem"));
	}

	@Test
	public void exportUnits() throws Exception {
		ex("INSERT INTO tb_company(dwName,addr) VALUES('甲','北京'),('乙','上海')");
		Activity a = open(R.id.export_dw);
		set(a, R.id.name, "dw");
		set(a, R.id.addr, "住址");
		// ok opens a chooser of units; picking row 1 exports only 乙. The header carries every unit
		// column, with the address caption renamed to "住址".
		a.findViewById(R.id.ok).performClick();
		Activity c = Robolectric.buildActivity(Export_DW_chose.class, shadowOf(a).getNextStartedActivity()).setup().get();
		shadowOf((ListView) c.findViewById(R.id.hplist)).performItemClick(1);
		assertEquals("导出成功", ok(c));
		assertEquals("单位名称,住址,传真,邮编,网址,默认联系人,手机,联系电话,QQ,邮件,备注,;乙,上海,,,,,,,,,,;",
				read(new File(dir("导出"), "dw.xls")));
	}

	/** Opens the screen a row of the Other tab starts, with the Intent it sends. */
	private static Activity open(int row) throws Exception {
		Other o = Robolectric.buildActivity(Other.class).setup().get();
		o.findViewById(row).performClick();
		Intent i = shadowOf(o).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	/** Clicks ok and waits for the worker thread's toast. */
	private static String ok(Activity a) throws Exception {
		// Cleared first so that a toast from an earlier step is not mistaken for this one. Polls
		// up to 100 × 50 ms and returns null if no toast appears.
		ShadowToast.reset();
		a.findViewById(R.id.ok).performClick();
		for (int k = 0; k < 100 && ShadowToast.getTextOfLatestToast() == null; k++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static File dir(String d) {
		// Creates the folder if missing, so callers can write into it directly.
		File f = new File(Environment.getExternalStorageDirectory(), "drareno/" + d);
		f.mkdirs();
		return f;
	}

	private static File txt(String name, String body) throws Exception {
		File f = new File(dir("导入"), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// GBK, matching the encoding the import screens read.
			o.write(body.getBytes("GBK"));
		}
		return f;
	}

	private static File xls(String name, String[][] cells) throws Exception {
		File f = new File(dir("导入"), name);
		// One text cell per value on sheet 0, with row r of the array as sheet row r.
		WritableWorkbook wb = Workbook.createWorkbook(f);
		WritableSheet s = wb.createSheet("s", 0);
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < cells[r].length; c++)
				s.addCell(new Label(c, r, cells[r][c]));
		wb.write();
		wb.close();
		return f;
	}

	/**
	 * Flattens sheet 0 with a comma after every cell and a semicolon after every row; a 2-column,
	 * 2-row sheet reads as "a,b,;c,d,;".
	 */
	private static String read(File f) throws Exception {
		Workbook b = Workbook.getWorkbook(f);
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < b.getSheet(0).getRows(); r++, sb.append(';'))
			for (int c = 0; c < b.getSheet(0).getColumns(); c++)
				sb.append(b.getSheet(0).getCell(c, r).getContents()).append(',');
		b.close();
		return sb.toString();
	}

	/** The text of the document files written so far (GB2312), which are then removed. */
	private static String exported() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : dir("导出").listFiles()) {
			sb.append(new String(Files.readAllBytes(f.toPath()), "GB2312"));
			// Each file is deleted after it is read, so the next call sees only files written
			// since.
			f.delete();
		}
		return sb.toString();
	}

	private static SQLiteDatabase db() {
		// Same file name and version as the app, so these connections see the screens' rows.
		return new DataBaseImport(RuntimeEnvironment.getApplication(), "strorage_moblie_ol.db", null, 1).getWritableDatabase();
	}

	private static void ex(String sql) {
		SQLiteDatabase db = db();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Columns are joined by "|" and each row ends with ";". A NULL column appends as "null", so an
	 * empty string and NULL stay apart.
	 */
	private static String q(String sql) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
		c.close();
		db.close();
		return sb.toString();
	}
}
