/*
 * Robolectric tests for the backup and restore screens, the cloud settings and cloud file screens,
 * and the uploads that follow exports. Each test opens a screen by clicking a row of Other, drives
 * its fields and buttons, then checks toasts, files and stored values. Before each test the cloud
 * becomes a fresh temporary folder set as FrontiaPersonalStorage.root, with uploads landing under
 * apps/drareno in it, while local files go under the external storage directory sd. Posted
 * callbacks run on ShadowLooper.idleMainLooper, and waitFor polls for results that arrive later.
 */
package com.drareno.ckol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPersonalStorage;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileOperationListener;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.MyListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 9: backup, restore, cloud settings, cloud files and the upload after an export. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	DataBaseOperateMethod dm = new DataBaseOperateMethod(app);
	/**
	 * The app's database file; backup compares its bytes with the copy written to the backup
	 * folder.
	 */
	String db = app.getDatabasePath("strorage_moblie_ol.db").getPath();
	File sd = Environment.getExternalStorageDirectory(), cloud;

	/**
	 * A new folder per test, so no cloud file carries over; cloud need not exist yet, which
	 * noUploadWithSwitchOff relies on.
	 */
	@Before
	public void cloud() throws Exception {
		FrontiaPersonalStorage.root = tmp.newFolder();
		cloud = new File(FrontiaPersonalStorage.root, "apps/drareno");
	}

	@Test
	public void backup() throws Exception {
		// isdb turns on the upload of backups; without it backup only writes the local copy, as
		// noUploadWithSwitchOff shows.
		pref("config").edit().putBoolean("isdb", true).commit();
		pref("MyDB").edit().putString("qbh", "Q7").commit();
		Back_up b = open(R.id.back_up, Back_up.class);
		// No text is typed, so the hint is the name the backup is saved under.
		String name = b.ed.getHint().toString();
		b.ok.performClick();
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
		// The upload toast comes only after the posted callbacks run.
		ShadowLooper.idleMainLooper();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(db).toPath()), Files.readAllBytes(new File(sd, "drareno/备份/" + name + ".db").toPath()));
		assertTrue(new File(cloud, name + ".db").isFile());
		// qbh from the MyDB preferences is also written to the config table by the backup.
		assertEquals("Q7", conf("qbh"));
	}

	@Test
	public void restore() throws Exception {
		SharedPreferences my = pref("MyDB");
		// These MyDB values and the single goods row are what the backup captures.
		my.edit().putString("qbh", "Q7").putInt("id", 42).putBoolean("dh_pref", true).commit();
		dm.insert_into("tb_hp", new String[] { "hpmc", "hpbm" }, new String[] { "螺丝", "B1" });
		Back_up b = open(R.id.back_up, Back_up.class);
		// The touch comes before typing, as in refusals, where a touched but empty field is
		// refused.
		touch(b.ed);
		b.ed.setText("old");
		b.ok.performClick();
		// Changed after the backup so the restore must bring the old values back.
		my.edit().putString("qbh", "X").putInt("id", 1).putBoolean("dh_pref", false).commit();
		dm.insert_into("tb_hp", new String[] { "hpmc", "hpbm" }, new String[] { "螺母", "B2" });
		assertEquals("货品列表\n\n共2种货品", goods());

		Recover r = open(R.id.recover, Recover.class);
		r.look.performClick();
		ListView files = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist);
		// Row 0 of the file picker is old.db, the only backup; picking it fills the name field.
		files.performItemClick(null, 0, 0);
		assertEquals("old.db", r.ed.getText().toString());
		r.ok.performClick();
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Q7", my.getString("qbh", ""));
		assertEquals(42, my.getInt("id", 0));
		assertTrue(my.getBoolean("dh_pref", false));
		// Back to one goods row: the row added after the backup is gone.
		assertEquals("货品列表\n\n共1种货品", goods());
	}

	@Test
	public void cloudSettings() {
		PCS_pref p = open(R.id.export_pref, PCS_pref.class);
		ShadowLooper.idleMainLooper();
		// The username row starts visible; cancel hides it and login shows it again once the
		// looper idles.
		assertEquals("本机账号", ((TextView) p.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.username).getVisibility());
		// The backup switch stores isdb in config and toasts the new state.
		p.findViewById(R.id.db_but).performClick();
		assertTrue(pref("config").getBoolean("isdb", false));
		assertEquals("开启备份自动同步", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.hp_but).performClick();
		assertEquals("开启货品自动同步", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.username).getVisibility());
		p.findViewById(R.id.login).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, p.findViewById(R.id.username).getVisibility());
	}

	@Test
	public void cloudFiles() throws Exception {
		write(new File(cloud, "a.xls"));
		BaiduPCS p = start(open(R.id.export_pref, PCS_pref.class), R.id.butview, BaiduPCS.class);
		ShadowLooper.idleMainLooper();
		MyListView list = (MyListView) p.findViewById(R.id.list);
		// Two items: the MyListView header plus the one cloud file a.xls.
		assertEquals(2, list.getAdapter().getCount());
		write(new File(cloud, "b.xls"));
		long t = SystemClock.uptimeMillis();
		// A drag from y 0 to 200 with the header in view passes the 80-pixel threshold, so
		// ACTION_UP calls onRefresh and b.xls is listed.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		ShadowLooper.idleMainLooper();
		// Header, a.xls and b.xls.
		assertEquals(3, list.getAdapter().getCount());

		// c.xls in the export folder is the file the upload picker offers at row 0.
		write(new File(sd, "drareno/导出/c.xls"));
		p.findViewById(R.id.upload).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("上传成功"));
		assertTrue(new File(cloud, "c.xls").isFile());

		// Position 1 is the first file row after the header; the positive button downloads it into
		// drareno/导入.
		list.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(sd, "drareno/导入/a.xls").isFile());

		list.performItemClick(null, 1, 0);
		// Neutral asks for confirmation, and that dialog's positive button deletes a.xls from the
		// cloud.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(cloud, "a.xls").exists());
		// Three items: the header and the two files left, b.xls and c.xls.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void cloudFileTappedWhileRefreshing() throws Exception {
		write(new File(cloud, "a.xls"));
		BaiduPCS p = start(open(R.id.export_pref, PCS_pref.class), R.id.butview, BaiduPCS.class);
		ShadowLooper.idleMainLooper();
		// Tapping a row while a refresh is under way must still open the dialog for that file,
		// titled with its name.
		p.findViewById(R.id.refresh).performClick();
		((MyListView) p.findViewById(R.id.list)).performItemClick(null, 1, 0);
		assertEquals("a.xls", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Overwrite on a cloud whose delete ends after the upload begun next; then a file the system chooser hands over. */
	@Test
	public void cloudUploadOverwritesAndTakesChosenFiles() throws Exception {
		write(new File(cloud, "a.xls"));
		BaiduPCS p = start(open(R.id.export_pref, PCS_pref.class), R.id.butview, BaiduPCS.class);
		ShadowLooper.idleMainLooper();
		// This storage posts each delete to a later main-looper pass, so it completes only after
		// the upload started next; the cloud must still end with the new contents.
		ReflectionHelpers.setField(p, "mCloudStorage", new FrontiaPersonalStorage(null) {
			public void deleteFile(String path, FileOperationListener l) {
				new Handler(Looper.getMainLooper()).post(() -> super.deleteFile(path, l));
			}
		});
		new File(sd, "drareno/导出").mkdirs();
		// A local a.xls with different contents clashes with the a.xls already in the cloud.
		Files.write(new File(sd, "drareno/导出/a.xls").toPath(), "new".getBytes());
		p.findViewById(R.id.upload).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist)).performItemClick(null, 0, 0);
		// In the clash dialog the negative button leads to the overwrite checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("new", new String(Files.readAllBytes(new File(cloud, "a.xls").toPath())));

		Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fd.xls");
		// The content resolver serves this document URI with the bytes d; the cloud file is named
		// d.xls, the end of the document path.
		shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("d".getBytes()));
		p.findViewById(R.id.upload).performClick();
		// scan_other starts the system chooser; receiveResult hands back the URI as if a file had
		// been picked.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scan_other).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		ShadowLooper.idleMainLooper();
		assertEquals("d", new String(Files.readAllBytes(new File(cloud, "d.xls").toPath())));
	}

	@Test
	public void exportsUpload() throws Exception {
		// With all three switches on, each export of goods, units and documents must end with its
		// file in the cloud.
		pref("config").edit().putBoolean("ishp", true).putBoolean("isdw", true).putBoolean("isdj", true).commit();
		dm.insert_into("tb_hp", new String[] { "hpmc", "hpbm" }, new String[] { "螺丝", "B1" });
		Export_hp h = open(R.id.export_hp, Export_hp.class);
		h.all.performClick();
		h.ok.performClick();
		// The file name is whatever path shows, plus .xls; waitFor polls because the upload is not
		// done after a single idle.
		waitFor(cloudFile(h.path.getText() + ".xls"));
		exportUnits("DW1");
		waitFor(cloudFile("DW1.xls"));
		dm.insert_into("tb_movem", new String[] { "mvdh", "mvdt", "mType", "hpDetails" },
				new String[] { "RK1", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00:00", "1", "x" });
		Export_DJ d = open(R.id.export_dj, Export_DJ.class);
		d.ck1.setChecked(true);
		d.ok.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String[] f = cloud.list();
				// The document file name is not fixed, so any cloud name containing DJ_ counts.
				return f != null && Arrays.toString(f).contains("DJ_");
			}
		});
	}

	/** Each upload follows its own switch: the documents switch does not upload units, and no isdb no backup upload. */
	@Test
	public void noUploadWithSwitchOff() throws Exception {
		pref("config").edit().putBoolean("isdj", true).commit();
		// Only isdj is on, so the units export must not upload.
		exportUnits("DW2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("导出成功");
			}
		});
		Back_up b = open(R.id.back_up, Back_up.class);
		b.ok.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(sd, "drareno/导出/DW2.xls").isFile());
		assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
		// No upload ever created the cloud folder.
		assertFalse(cloud.exists());
	}

	@Test
	public void refusals() throws Exception {
		// Empty names are refused on both screens without writing a file; a missing or vanished
		// file makes restore fail and keeps the goods data.
		Back_up b = open(R.id.back_up, Back_up.class);
		touch(b.ed);
		b.ok.performClick();
		assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
		// The backup folder exists but holds no file.
		assertEquals(0, new File(sd, "drareno/备份").list().length);
		Recover r = open(R.id.recover, Recover.class);
		r.ok.performClick();
		assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
		dm.insert_into("tb_hp", new String[] { "hpmc", "hpbm" }, new String[] { "螺丝", "B1" });
		r.ed.setText("none.db");
		r.ok.performClick();
		assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
		assertEquals("货品列表\n\n共1种货品", goods());
		write(new File(sd, "drareno/备份/gone.db"));
		r.look.performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filelist)).performItemClick(null, 0, 0);
		// Deleted after being picked, so restore fails even though the name came from the list.
		new File(sd, "drareno/备份/gone.db").delete();
		r.ok.performClick();
		assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Adds one unit and exports units under the given name, selecting all of them in the chooser
	 * screen Export_DW starts.
	 */
	private void exportUnits(String name) {
		dm.Add_DW(0, "甲公司", "", "", "", "", "", "", "", "", "", "");
		Export_DW f = open(R.id.export_dw, Export_DW.class);
		f.path.setText(name);
		f.ok.performClick();
		// Built from the intent Export_DW started, so the chooser gets whatever extras it was
		// sent.
		Export_DW_chose c = Robolectric.buildActivity(Export_DW_chose.class, shadowOf(f).getNextStartedActivity()).setup().get();
		c.all.performClick();
		c.ok.performClick();
	}

	/**
	 * A poll condition for waitFor: true once the named file exists in the cloud folder.
	 */
	private Callable<Boolean> cloudFile(final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return new File(cloud, name).isFile();
			}
		};
	}

	/**
	 * Sends only ACTION_DOWN at (1, 1), enough for the field's touch handling without an up event.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Reads the summary text of a fresh goods list screen, which counts the goods rows.
	 */
	private static String goods() {
		return ((TextView) Robolectric.buildActivity(Productor_List.class).setup().get().findViewById(R.id.b1)).getText().toString();
	}

	private SharedPreferences pref(String name) {
		// Mode 0 is MODE_PRIVATE; the same instance the app reads for that name.
		return app.getSharedPreferences(name, 0);
	}

	/**
	 * Linear search of the config rows by GID; null when no row matches.
	 */
	private String conf(String gid) {
		for (Map<String, Object> m : dm.Gt_Conf(new String[] { "GID", "ItemV" }))
			if (gid.equals(m.get("GID")))
				return (String) m.get("ItemV");
		return null;
	}

	/**
	 * Creates missing parent folders, then writes the single character x; callers only need the
	 * file to exist.
	 */
	private static void write(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write("x");
		w.close();
	}

	/** Clicks a row of Other and opens the screen it starts. */
	private <T extends Activity> T open(int row, Class<T> c) {
		// A fresh Other screen each call, so no state from earlier screens carries over.
		return start(Robolectric.buildActivity(Other.class).setup().get(), row, c);
	}

	/**
	 * Clicks the button, asserts the started intent targets class c, and builds that activity from
	 * the same intent so its extras reach it.
	 */
	private static <T extends Activity> T start(Activity from, int button, Class<T> c) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Up to 100 tries 50 ms apart, about 5 s, idling the main looper after each sleep so posted
	 * callbacks run; the final assertTrue fails the test if done never holds.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int n = 0; n < 100 && !done.call(); n++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}
}
