/*
 * A settings screen that turns taps on its rows into actions. Most rows open another activity and
 * close this one, while a few act in place. init reads two preference files: "config" holds the
 * islogin, ismatch and bg keys, and "MyDB" holds the counters that are reset when the database is
 * cleared. Picking a background either stores a grid position or runs a crop chooser. In the
 * second case, onActivityResult copies the chooser's output file into app storage, and
 * MainActivity is reopened either way. Update checks and the more-apps dialog report back through
 * library callbacks, and analytics calls are paired across onResume and onPause.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drareno.ckol.dialog.ImageChoseDialog;
import com.drareno.ckol.dialog.MainDownloadDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Other extends Activity implements View.OnClickListener {
	/**
	 * Row views bound in initControl; each one that gets a listener is handled in onClick by its
	 * view id.
	 */
	LinearLayout parameter;
	LinearLayout match_ws;
	LinearLayout import_hp;
	LinearLayout import_dw;
	LinearLayout export_hp;
	LinearLayout export_dj;
	LinearLayout export_dw;
	LinearLayout back_up;
	LinearLayout recover;
	LinearLayout deldata;
	LinearLayout update;
	LinearLayout help;
	LinearLayout our;
	LinearLayout hp_back;
	LinearLayout dj_back;
	LinearLayout pwdlayout;
	LinearLayout bg_pref;
	LinearLayout syn_data;
	LinearLayout bt_morehp;
	

	/**
	 * Toggles whose checked state init copies from the islogin and ismatch keys of the config
	 * file.
	 */
	ToggleButton login_but;
	ToggleButton match_but;
	boolean islogin = false;
	boolean ismatch = false;
	/**
	 * bp holds the config file (islogin, ismatch, bg) and sp holds MyDB, whose counters del_data
	 * resets; both are null until init runs.
	 */
	SharedPreferences bp, sp;
	/**
	 * External storage root with a trailing slash, fixed when the activity object is created;
	 * showChooser and onActivityResult both build the cache.jpg path from it, so they stay in
	 * agreement.
	 */
	String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/";
	 /**
	  * Parent activity, used as the context for the update dialog and toasts; it is taken in
	  * onCreate, before any click can need it.
	  */
	 private Context mContext;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);
		mContext = this.getParent();
		// initControl has to run first, because init sets the checked state on toggles that
		// initControl looks up.
		initControl();
		init();
	}

	/**
	 * Looks up every row and toggle and makes this activity their single click listener; a view
	 * missing from the layout gives null here and fails on setOnClickListener.
	 */
	public void initControl() {
		login_but = (ToggleButton) findViewById(R.id.login_but);
		match_but = (ToggleButton) findViewById(R.id.match_but);
		back_up = (LinearLayout) findViewById(R.id.back_up);
		recover = (LinearLayout) findViewById(R.id.recover);
		pwdlayout = (LinearLayout) findViewById(R.id.pwdlayout);
		match_ws = (LinearLayout) findViewById(R.id.match_ws);
		import_hp = (LinearLayout) findViewById(R.id.import_hp);
		import_dw = (LinearLayout) findViewById(R.id.import_dw);
		export_hp = (LinearLayout) findViewById(R.id.export_hp);
		export_dj = (LinearLayout) findViewById(R.id.export_dj);
		export_dw = (LinearLayout) findViewById(R.id.export_dw);
		parameter = (LinearLayout) findViewById(R.id.parameter);
		update = (LinearLayout) findViewById(R.id.update);
		deldata = (LinearLayout) findViewById(R.id.del_data);
		help = (LinearLayout) findViewById(R.id.help);
		our = (LinearLayout) findViewById(R.id.we);
		hp_back = (LinearLayout) findViewById(R.id.hp_back);
		dj_back = (LinearLayout) findViewById(R.id.dj_back);
		bg_pref = (LinearLayout) findViewById(R.id.bg_pref);
		syn_data = (LinearLayout) findViewById(R.id.syn);
		bt_morehp = (LinearLayout) findViewById(R.id.bt_morehp);

		login_but.setOnClickListener(this);
		match_but.setOnClickListener(this);
		pwdlayout.setVisibility(View.GONE);// 隐藏忽略密码
		match_ws.setOnClickListener(this);
		import_hp.setOnClickListener(this);
		import_dw.setOnClickListener(this);
		export_hp.setOnClickListener(this);
		export_dj.setOnClickListener(this);
		bt_morehp.setOnClickListener(this);
		export_dw.setOnClickListener(this);
		// export_pref is wired without a field because nothing else touches it.
		findViewById(R.id.export_pref).setOnClickListener(this);
		deldata.setOnClickListener(this);
		update.setOnClickListener(this);
		help.setOnClickListener(this);
		our.setOnClickListener(this);
		hp_back.setOnClickListener(this);
		dj_back.setOnClickListener(this);
		back_up.setOnClickListener(this);
		recover.setOnClickListener(this);
		parameter.setOnClickListener(this);
		bg_pref.setOnClickListener(this);
		syn_data.setOnClickListener(this);
	}

	/**
	 * Copies the stored flags onto the toggles; a missing key reads as false, so a fresh install
	 * shows both toggles off.
	 */
	public void init() {
		bp = getSharedPreferences("config", MODE_PRIVATE);
		sp = getSharedPreferences("MyDB", MODE_PRIVATE);
		islogin = bp.getBoolean("islogin", false);
		ismatch = bp.getBoolean("ismatch", false);
		login_but.setChecked(islogin);
		match_but.setChecked(ismatch);
	}

	/**
	 * Dispatches on the clicked view's id; an id not listed matches no case and nothing happens.
	 */
	@Override
	public void onClick(View v) {
		// One Intent serves every navigation case, and only the target class and extras differ.
		// Navigation cases start the target and then finish this screen, so it is not left on the
		// back stack.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.syn:
			i.setClass(Other.this, Ftp_Pref.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.login_but:
			// The toggle has already flipped when onClick runs, so checked means the user just
			// turned it on: flag 0 is sent for on and 2 for off, and this screen never writes
			// islogin itself.
			if (login_but.isChecked()) {
				i.putExtra("flag", 0);
				i.setClass(Other.this, Pwd_prefer.class);
				Other.this.startActivity(i);
				Other.this.finish();
			} else {
				i.setClass(Other.this, Pwd_prefer.class);
				i.putExtra("flag", 2);
				Other.this.startActivity(i);
				Other.this.finish();
			}
			break;
		case R.id.match_but:
			// Unlike the login toggle, the match setting is saved right here, with a synchronous
			// commit before the toast.
			bp.edit().putBoolean("ismatch", match_but.isChecked()).commit();
			if (match_but.isChecked()) {
				Toast.makeText(Other.this, "开启模糊匹配", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Other.this, "关闭模糊匹配", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.parameter:
			i.setClass(Other.this, Parameter.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.bg_pref:

			// The dialog offers two paths: its positive button opens the image picker, and a tap
			// on a grid cell stores that cell as the background.
			final ImageChoseDialog imagedialog = new ImageChoseDialog(
					Other.this);
			imagedialog.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showChooser();// 图片选择器
				}
			});
			imagedialog.showdialog();
			imagedialog.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					imagedialog.dismiss();
					// The grid position arg2 is stored as bg, so the third cell saves 2;
					// onActivityResult stores -1 instead for a custom image.
					bp.edit().putInt("bg", arg2).commit();
					Other.this.finish();
					Intent i = new Intent();
					i.setClass(Other.this, MainActivity.class);
					// MainActivity.where is reset to 0 just before MainActivity starts again;
					// onActivityResult repeats the same two steps after a custom image.
					MainActivity.where = 0;
					Other.this.startActivity(i);
				}
			});
			break;
		case R.id.import_hp:
			i.setClass(Other.this, Import_file.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.import_dw:
			i.setClass(Other.this, Import_dw.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.export_hp:
			i.setClass(Other.this, Export_hp.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.export_dj:
			i.setClass(Other.this, Export_DJ.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.export_dw:
			i.setClass(Other.this, Export_DW.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.export_pref:
			i.setClass(Other.this, PCS_pref.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.hp_back:
			i.setClass(Other.this, HP_back.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.dj_back:
			i.setClass(Other.this, DJ_back.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.del_data:
			final AlertDialog.Builder builder = new AlertDialog.Builder(Other.this);
			builder.setTitle("警告");
			builder.setMessage("确认清空数据库？数据一旦删除，不可恢复，请谨慎操作。");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes the whole database file, then resets the MyDB counters, each with
					// its own commit: the three start strings to "1", id to -1 and imgid to 0.
					deleteDatabase("strorage_moblie_ol.db");
					sp.edit().putString("ruku_start", "1").commit();
					sp.edit().putString("chuku_start", "1").commit();
					sp.edit().putString("check_start", "1").commit();
					sp.edit().putInt("id", -1).commit();
					sp.edit().putInt("imgid", 0).commit();
					Toast.makeText(Other.this, "清空成功", Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.back_up:
			i.setClass(Other.this, Back_up.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.recover:
			i.setClass(Other.this, Recover.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.help:
			i.setClass(Other.this, Helper_user.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		case R.id.update:

			// Auto popup is off, so the listener below decides what to show; the listener is
			// registered before update() starts the check.
			UmengUpdateAgent.setUpdateAutoPopup(false);// 设置自动更新,false为手动更新
			UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi－Fi网络下也检查更新
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						// These toasts appear only while the shared MainActivity.where field is 4;
						// the update dialog in case 0 has no such condition.
						if (MainActivity.where == 4)
							Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
									.show();
						break;
					case 2: // none wifi
						if (MainActivity.where == 4)
							Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						if (MainActivity.where == 4)
							Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
									.show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
			break;
			
		case R.id.bt_morehp:

			// The dialog's go button opens a fixed web page through ACTION_VIEW; unlike the
			// navigation rows, this screen stays open afterwards.
			MainDownloadDialog dialog=new MainDownloadDialog(Other.this);
			dialog.show();
			dialog.setOnClickGoButton(new MainDownloadDialog.OnClickGoButton() {
				
				@Override
				public void onClick() {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/1765079");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			break;
			
		case R.id.we:
			i.setClass(Other.this, Helper.class);
			Other.this.startActivity(i);
			Other.this.finish();
			break;
		}
	}

	/**
	 * Opens a picker for any image type and asks it to crop. Both the aspect ratio and the output
	 * size take Login.Width and Login.Height, so values of 720 and 1280 give a 720x1280 crop.
	 */
	private void showChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");// 设置可以剪切
		intent.putExtra("noFaceDetection", true);// 跳过人脸识别
		// 输出的大小
		intent.putExtra("aspectX", Login.Width);
		intent.putExtra("aspectY", Login.Height);
		intent.putExtra("outputX", Login.Width);
		intent.putExtra("outputY", Login.Height);
		intent.putExtra("return-data", false);// return-data设置为true，返回的是缩略图data数据。
		// return-data设置为false时，不返回图片数据，而是直接去读取裁剪过的高清图
		intent.putExtra("output", Uri.parse("file:///" + PATH + "cache.jpg"));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		try {
			// Request code 1 ties the result back to onActivityResult; if no app can handle the
			// chooser, a toast is shown instead.
			startActivityForResult(Intent.createChooser(intent, "请选择图片:"), 1);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the whole array to path, replacing any existing file; every exception is printed and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public void copyBm(byte[] bt, String path) {
		try {
			File file = new File(path);
			OutputStream os = new FileOutputStream(file, false);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			try {
				bos.write(bt);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the chooser started in showChooser. The "bg" value -1 marks a
		// custom image, as opposed to a grid position of 0 or more.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// bg is set to -1 before the copy. The cached crop is then moved into the app's
			// bg_cache folder by copying it and deleting the source.
			bp.edit().putInt("bg", -1).commit();
			CopyFile(PATH + "cache.jpg",
					"data/data/com.drareno.ckol/bg_cache/" + "bg.jpg");
			delFile(PATH + "cache.jpg");
			Other.this.finish();
			Intent i = new Intent();
			i.setClass(Other.this, MainActivity.class);
			MainActivity.where = 0;
			Other.this.startActivity(i);
		}
	}

	/**
	 * Deletes the file at dir if present; the result of delete is ignored, so a failed delete goes
	 * unreported.
	 */
	public void delFile(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Copies from into to in 1024-byte chunks, overwriting the target. It returns 0 on success and
	 * -1 on any exception, such as a missing source or target folder. A 2500-byte file takes reads
	 * of 1024, 1024 and 452 bytes, and the loop stops when read returns -1. Both streams close
	 * through try-with-resources.
	 */
	public int CopyFile(String from, String to) {
		try (InputStream fosfrom = new FileInputStream(from);
				OutputStream fosto = new FileOutputStream(to, false)) {
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Each onResume is matched by the onPause below, so the analytics library can record a session
	 * for this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
