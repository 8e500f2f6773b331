/*
 * Runs the LAN (FTP) and cloud sync paths of Ftp_Pref under Robolectric against an embedded Apache
 * FtpServer on a loopback port. Before any test, the server's home folder is seeded with a goods
 * workbook and a category XML file. Sync work runs off the main thread and reports through toasts
 * or alert dialogs, so tests poll with waitFor and await, idling the main looper between sleeps.
 * lan and cloud build Ftp_Pref in each mode with its fields filled in, and sql opens the app's
 * database directly to seed rows and read results back as text.
 */
package com.drareno.ckol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.stubs.SyncServerStandIn;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Issue 10: sync with the PC over FTP (LAN) and with the cloud service, from MainActivity's syn button. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Made once for the whole class in ftpServer and stopped in stop, so every test shares the
	 * same server and files.
	 */
	static FtpServer server;
	static File home;
	static int port;

	@BeforeClass
	public static void ftpServer() throws Exception {
		// Deleting the temp file and recreating its path as a folder gives a unique empty
		// directory.
		home = File.createTempFile("ftp", "");
		home.delete();
		home.mkdirs();
		// A header row, then two goods with name, code and unit.
		WritableWorkbook wb = Workbook.createWorkbook(new File(home, "货品信息.xls"));
		WritableSheet s = wb.createSheet("货品", 0);
		String[][] rows = { { "货品名称", "货品编号", "计量单位" }, { "螺丝刀", "HP001", "把" }, { "扳手", "HP002", "把" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 3; c++)
				s.addCell(new Label(c, r, rows[r][c]));
		wb.write();
		wb.close();
		// Three records chain by PID and by sindex prefix; the fourth names a PID 9 with no
		// matching record.
		String rec = "<Record><ID>%d</ID><name>%s</name><lev>%d</lev><PID>%s</PID><ord>1</ord><sindex>%s</sindex></Record>\n";
		FileOutputStream out = new FileOutputStream(new File(home, "type.xml"));
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Records>\n" + String.format(rec, 1, "五金", 1, "0", "01")
				+ String.format(rec, 2, "螺丝", 2, "1", "0101") + String.format(rec, 3, "小螺丝", 3, "2", "010101")
				+ String.format(rec, 4, "孤儿", 2, "9", "0201") + "</Records>").getBytes("UTF-8"));
		out.close();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real one is read back once the server has
		// started.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName("gt");
		u.setPassword("pw");
		u.setHomeDirectory(home.getPath());
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		sf.getUserManager().save(u);
		// A second account is saved by renaming the same user object and changing its password,
		// keeping the home folder and write permission.
		u.setName("pc");
		u.setPassword("pw2");
		sf.getUserManager().save(u);
		server = sf.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Fails with the last toast seen if the expected one does not come within the polling time.
	 */
	static void await(String toast) throws Exception {
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// At most 100 polls of 50 ms, about 5 seconds; on timeout it returns quietly and the
		// caller's assertion reports it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Empty when no dialog has been shown, so callers can test with contains.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static Ftp_Pref lan(Intent from, String addr, String p, String pwd) {
		// from is the intent MainActivity started when the test covers that launch path, and null
		// otherwise.
		Ftp_Pref f = Robolectric.buildActivity(Ftp_Pref.class, from).setup().get();
		((EditText) f.findViewById(R.id.addr)).setText(addr);
		((EditText) f.findViewById(R.id.port)).setText(p);
		((EditText) f.findViewById(R.id.pwd)).setText(pwd);
		return f;
	}

	static Ftp_Pref cloud(String company, String pwd) {
		Ftp_Pref f = Robolectric.buildActivity(Ftp_Pref.class).setup().get();
		f.findViewById(R.id.radio2).performClick();
		// Idling lets the switch to cloud mode take effect before the cloud fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) f.findViewById(R.id.company)).setText(company);
		((EditText) f.findViewById(R.id.password)).setText(pwd);
		return f;
	}

	static String sql(String sql, Object... args) {
		// Opens the app's own database file on each call and closes it afterwards, so rows written
		// here are seen by the screens.
		SQLiteDatabase db = new DataBaseImport(RuntimeEnvironment.getApplication(), "strorage_moblie_ol.db", null, 1).getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		if (sql.startsWith("INSERT"))
			db.execSQL(sql, args);
		else {
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(c.getString(i) + (i + 1 < c.getColumnCount() ? "|" : ";"));
			c.close();
		}
		db.close();
		return sb.toString();
	}

	@Test
	public void lanDownloadsGoodsIntoTheList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.syn).performClick();
		Ftp_Pref f = lan(shadowOf(main).getNextStartedActivity(), "127.0.0.1", "" + port, "pw");
		f.findViewById(R.id.download).performClick();
		await("同步货品成功");
		// A successful download saves the entered port in ftp_config.
		assertEquals("" + port, f.getSharedPreferences("ftp_config", Context.MODE_PRIVATE).getString("port", ""));
		f.findViewById(R.id.back).performClick();
		// Back starts MainActivity again, and its current tab counts the two downloaded goods.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		TextView b1 = (TextView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.b1);
		assertEquals("货品列表\n\n共2种货品", b1.getText().toString());
		assertEquals("螺丝刀|HP001|把;扳手|HP002|把;", sql("SELECT hpmc, hpbm, jldw FROM tb_hp ORDER BY hpbm"));
	}

	@Test
	public void lanDownloadsCategoriesWithTheirPaths() throws Exception {
		// A category already present beforehand; only the four downloaded records are left
		// afterwards.
		sql("INSERT INTO tb_hplbTree (name, lbs, sindex) VALUES ('旧', '旧', '05')");
		Ftp_Pref f = lan(null, "127.0.0.1", "" + port, "pw");
		f.findViewById(R.id.download_lb).performClick();
		await("同步货品类型成功");
		// The last column is 1 when PID matches the parent's id, or when there is no parent and
		// PID is compared with itself; lbs joins the names along the path with a backslash.
		String rows = sql("SELECT a.name, a.lbs, a.lev, a.PID = IFNULL(p.id, a.PID) FROM tb_hplbTree a"
				+ " LEFT JOIN tb_hplbTree p ON p.sindex = substr(a.sindex, 1, length(a.sindex) - 2) ORDER BY a.sindex");
		// a child hangs under the record whose sindex is its own less the last two characters;
		// with no such record it stays at the top with the PID the file gives
		assertEquals("五金|五金|1|1;螺丝|五金\\螺丝|2|1;小螺丝|五金\\螺丝\\小螺丝|3|1;孤儿|孤儿|2|1;", rows);
	}

	@Test
	public void lanSignsInWithTheEnteredUserName() throws Exception {
		// The second account's password only works together with its user name, typed in below.
		Ftp_Pref f = lan(null, "127.0.0.1", "" + port, "pw2");
		((EditText) f.findViewById(R.id.username)).setText("pc");
		f.findViewById(R.id.download).performClick();
		await("同步货品成功");
		f.findViewById(R.id.download_lb).performClick();
		await("同步货品类型成功");
	}

	@Test
	public void lanUploadsTheExportedDocuments() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		sql("INSERT INTO tb_movem (mvdh, mvdt, hpDetails, mType, dwName, jbr, actType, bz) VALUES"
				+ " ('RK001', ?, '螺丝刀', 1, '甲公司', '张三', '采购入库', '')", now);
		Ftp_Pref f = lan(null, "127.0.0.1", "" + port, "pw2");
		((EditText) f.findViewById(R.id.username)).setText("pc");
		f.findViewById(R.id.upload).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		// Upload does not send at once: it opens Export_DJ with flag 2 to pick documents.
		assertEquals(2, i.getIntExtra("flag", 0));
		Export_DJ e = Robolectric.buildActivity(Export_DJ.class, i).setup().get();
		((android.widget.CheckBox) e.findViewById(R.id.ck1)).setChecked(true);
		e.findViewById(R.id.ok).performClick();
		await("上传成功");
		assertTrue(e.isFinishing());
		// Exactly one file starting with DJ_ arrives in the FTP home, holding the chosen document
		// number.
		File[] sent = home.listFiles((d, n) -> n.startsWith("DJ_"));
		assertEquals(1, sent.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(sent[0].toPath()), "UTF-8").contains("RK001"));
	}

	@Test
	public void cloudSignInIsRefusedForTheTrial() throws Exception {
		// HTTP is sent through a local server on a free port by setting it as proxy; the
		// properties are cleared in finally so later tests connect directly.
		int p = SyncServerStandIn.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + p);
		try {
			Ftp_Pref f = cloud("甲公司", "123");
			for (int id : new int[] { R.id.download, R.id.downloadLB, R.id.upload }) {
				// Resetting first keeps an earlier toast from satisfying await.
				ShadowToast.reset();
				f.findViewById(id).performClick();
				await("试用期已到，请购买正式版");
			}
			// A refused sign-in neither starts a screen nor saves the company name.
			assertNull(shadowOf(f).getNextStartedActivity());
			assertEquals("", f.getSharedPreferences("CloudLoad_configuration", Context.MODE_PRIVATE).getString("company", ""));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			SyncServerStandIn.stop();
		}
	}

	@Test
	public void explanations() {
		// The explanation screen's title and text depend on the mode Ftp_Pref is in.
		Ftp_Pref f = lan(null, "", "", "");
		f.findViewById(R.id.explainTextView).performClick();
		Activity a = Robolectric.buildActivity(ExplainTextActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		assertEquals("局域网同步说明", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.ftp_text), ((TextView) a.findViewById(R.id.content)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
		f = cloud("", "");
		f.findViewById(R.id.explainTextView).performClick();
		a = Robolectric.buildActivity(ExplainTextActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		assertEquals("云同步说明", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.cloud_text), ((TextView) a.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void refusals() throws Exception {
		Ftp_Pref f = lan(null, "127.0.0.1", "" + port, "");
		// With the password empty, each of the three buttons is refused by toast before any
		// connection is tried.
		for (int id : new int[] { R.id.download, R.id.download_lb, R.id.upload }) {
			ShadowToast.reset();
			f.findViewById(id).performClick();
			assertEquals("服务器地址、端口号、用户名不能为空", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(f).getNextStartedActivity());
		// Binding to port 0 and closing at once gives a loopback port that nothing listens on, so
		// the download fails with a refused connection.
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		free.close();
		f = lan(null, "127.0.0.1", "" + free.getLocalPort(), "pw");
		f.findViewById(R.id.download).performClick();
		waitFor(() -> alert().contains("Connection refused"));
		assertEquals("java.net.ConnectException: Connection refused", alert());
		// In cloud mode an empty company name is refused first.
		f = cloud("", "123");
		f.findViewById(R.id.download).performClick();
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.company)).setText("甲公司");
		((EditText) f.findViewById(R.id.password)).setText(" ");
		f.findViewById(R.id.upload).performClick();
		// A password of a single space is refused as if it were empty.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
