/*
 * Exports warehouse documents to a text file on external storage and, when opened from the LAN
 * sync screen, uploads that file over FTP. The check boxes, the "only not yet exported" box and
 * the warehouse name are copied into public static fields when OK is pressed. The export and any
 * upload then run on a worker thread, which reports a single result code to mHandler on the main
 * thread. The value of flag decides both whether the FTP step runs and where goBack leads.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseSynFile_export;
import com.drareno.ckol.fragment.LAN_LoadFragment;
import com.drareno.ckol.helper.PcsHelper;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 导出单据：按类型(c1入库,c2出库,c3盘点)、是否只导出未导出的(c4)、日期范围和仓库名(sck)，
 * 由DataBaseSynFile_export.Output_DJ写入txt。flag 1来自UnDaochu_DJ(带days)，flag 2来自LAN_LoadFragment，
 * 导出后用FTP上传到局域网服务器。
 */
public class Export_DJ extends Activity implements View.OnClickListener {

	ImageButton back;
	Button ok, dt1, dt2;
	CheckBox ck1, ck2, ck3, ck4;
	EditText ck;
	/**
	 * Static, so code outside this activity can read the chosen filters; they are refreshed from
	 * the check boxes and the name box on each press of OK.
	 */
	public static boolean c1, c2, c3, c4;
	public static String sck;// 仓库名称
	/**
	 * 0 when no "flag" extra was sent, 1 when opened from UnDaochu_DJ, 2 when opened from
	 * LAN_LoadFragment.
	 */
	private int flag;
	/**
	 * Set on each press of OK and read again later by mHandler for the cloud upload, so they must
	 * stay unchanged until the worker reports back.
	 */
	private String spath, sname;
	Calendar calendar;
	SimpleDateFormat formatter;
	ProgressDialog pro_dialog;
	Thread mthread;
	private SharedPreferences sp;

	/**
	 * Result codes: 0 and 1 come straight from Output_DJ, 2 and -1 from the FTP step, and -2 from
	 * an exception thrown by the export. The progress dialog is dismissed first, whatever the
	 * code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pro_dialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(Export_DJ.this, "导出成功", Toast.LENGTH_SHORT).show();
				// sname already ends in ".txt", so the remote name is used as it stands, unlike
				// Export_hp, which appends ".xls".
				if (sp.getBoolean("isdj", false)) {
					PcsHelper.PCS_up(Export_DJ.this, spath, "/apps/drareno/" + sname);
				}
				break;
			case 1:
				Toast.makeText(Export_DJ.this, "当前时间段没有单据", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 局域网上传成功，返回Ftp_Pref
				Toast.makeText(Export_DJ.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case -1:
				Toast.makeText(Export_DJ.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:// 导出失败
				Toast.makeText(Export_DJ.this, "导出异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_dj);
		initControl();
		init();
	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		dt1 = (Button) findViewById(R.id.dt1);
		dt2 = (Button) findViewById(R.id.dt2);
		ck1 = (CheckBox) findViewById(R.id.ck1);
		ck2 = (CheckBox) findViewById(R.id.ck2);
		ck3 = (CheckBox) findViewById(R.id.ck3);
		ck4 = (CheckBox) findViewById(R.id.ck4);
		ck = (EditText) findViewById(R.id.name);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
	}

	public void init() {
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		flag = this.getIntent().getIntExtra("flag", 0);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		dt1.setText(formatter.format(new Date(now)));
		dt2.setText(formatter.format(new Date(now)));
		// 从未导出单据进入：类型取UnDaochu_DJ.from(0盘点,1入库,2出库)，只导出未导出的，起始日期前推days天
		if (flag == 1) {
			int days = this.getIntent().getIntExtra("days", 0);
			// The 24L keeps the product in long. With int, any days of 25 or more would overflow:
			// 25 × 86,400,000 = 2,160,000,000, which is above Integer.MAX_VALUE. For example, days
			// 7 moves the start back 604,800,000 ms, which is one week.
			dt1.setText(formatter.format(new Date(now - days * 24L * 60 * 60 * 1000)));
			ck1.setChecked(UnDaochu_DJ.from == 1);
			ck2.setChecked(UnDaochu_DJ.from == 2);
			ck3.setChecked(UnDaochu_DJ.from == 0);
			ck4.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.dt1:
			calendar = Calendar.getInstance();
			// The picker always opens on today's date, not on the date shown on the button.
			// dateListener1 writes the chosen date back to the button.
			new DatePickerDialog(Export_DJ.this, dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;
		case R.id.dt2:
			calendar = Calendar.getInstance();
			new DatePickerDialog(Export_DJ.this, dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;
		case R.id.ok:
			c1 = ck1.isChecked();
			c2 = ck2.isChecked();
			c3 = ck3.isChecked();
			c4 = ck4.isChecked();
			sck = ck.getText().toString();
			// Name pattern: "DJ_" + yyyyMMdd_HHmmss + "_" + qbh when qbh is set + ".txt". Because
			// of the seconds field, two exports made in the same second get the same name.
			String qbh = this.getSharedPreferences("MyDB", Context.MODE_PRIVATE).getString("qbh", "");
			sname = "DJ_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))
					+ (qbh.equals("") ? "" : "_" + qbh) + ".txt";
			spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drareno/导出/" + sname;
			// The dates are read here on the main thread and held in finals, because the worker's
			// Runnable can only capture effectively final locals.
			final String sdate = dt1.getText().toString();
			final String edate = dt2.getText().toString();
			pro_dialog = ProgressDialog.show(Export_DJ.this, "导出单据...", "正在导出。。。。请稍候！");
			mthread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread a Looper, which Android needs before a Handler or
					// Toast can be created on that thread.
					Looper.prepare();
					Message msg = new Message();
					try {
						msg.what = new DataBaseSynFile_export(Export_DJ.this, 0).Output_DJ(spath, sdate, edate, c4 ? 1 : 0);
					} catch (RuntimeException e) {
						e.printStackTrace();
						msg.what = -2;
					}
					// 局域网同步：导出后上传到LAN_LoadFragment中填写的服务器
					if (msg.what == 0 && flag == 2) {
						FTPClient ftpClient = new FTPClient();
						try {
							// A port that is not a number throws NumberFormatException here, which
							// the catch below turns into -1.
							ftpClient.connect(LAN_LoadFragment.saddr, Integer.parseInt(LAN_LoadFragment.sport));
							ftpClient.login(LAN_LoadFragment.sname, LAN_LoadFragment.spwd);
							ftpClient.upload(new File(spath));
							msg.what = 2;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
						} finally {
							try {
								// disconnect(true) ends the session by sending QUIT. If it throws,
								// for example after a failed connect, the code becomes -1 even
								// when the upload had already set 2.
								ftpClient.disconnect(true);
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
							}
						}
					}
					msg.setTarget(mHandler);
					mHandler.sendMessage(msg);
				}
			});
			mthread.start();
			break;
		}
	}

	/**
	 * 返回：Other进入回MainActivity，UnDaochu_DJ进入回UnDaochu_DJ，LAN_LoadFragment进入回Ftp_Pref
	 */
	public void goBack() {
		// For flag 2 no activity is started here; this activity only finishes.
		switch (flag) {
		case 0:
			startActivity(new Intent(Export_DJ.this, MainActivity.class));
			break;
		case 1:
			startActivity(new Intent(Export_DJ.this, UnDaochu_DJ.class));
			break;
		}
		finish();
	}

	DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
			// DatePicker months count from 0, hence the +1. "00" pads to two digits, e.g. month 2
			// and day 5 become "-03-05", which matches the yyyy-MM-dd used by formatter.
			dt1.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format(month + 1)).append("-")
					.append(new DecimalFormat("00").format(datOfMonth)));
		}
	};
	DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
			dt2.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format(month + 1)).append("-")
					.append(new DecimalFormat("00").format(datOfMonth)));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
