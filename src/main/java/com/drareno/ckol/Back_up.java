/*
 * Backs up the app's SQLite database to a named .db file in a folder on external storage. Before
 * copying, it writes eleven values from the "MyDB" preferences into the tb_conf table, so the copy
 * carries those settings. The file name is the typed text, or the timestamp hint until the user
 * first touches the field. When the "isdb" flag in the "config" preferences is true, it signs in
 * through Frontia and uploads the copy under /apps/drareno/. The upload runs asynchronously behind
 * a progress dialog.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.baidu.frontia.api.FrontiaPersonalStorage;
import com.baidu.frontia.api.FrontiaPersonalStorageListener;
import com.drareno.ckol.database.DataBaseOperateMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Back_up extends Activity implements View.OnClickListener{
	SimpleDateFormat formatter;
	ImageButton back;
	Button ok;
	EditText ed;
	/**
	 * Target folder on external storage; every backup file is written here as name + ".db".
	 */
	String PATH_TO=Environment.getExternalStorageDirectory().getAbsolutePath()+"/drareno/备份/";
	/**
	 * onCreate replaces this with the path from getDatabasePath for the same file name.
	 */
	String PATH_FROM= "data/data/com.drareno.ckol/databases/strorage_moblie_ol.db";
	/**
	 * True while the hint is the file name; the touch listener clears it on the first touch.
	 */
	boolean flag=true;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(Back_up.this);
	/**
	 * Index-aligned with values: values[n] is stored under keys[n], and both arrays hold 11
	 * entries.
	 */
	String[] keys={"ruku_start","chuku_start","check_start","qbh","start","ws","dh_pref","id","ruku_date","chuku_date","check_date"};
	String[] values;
	SharedPreferences shared;
	 
	/**
	 * Cloud folder prefix; uploads go to mbRootPath + name + ".db".
	 */
	private String mbRootPath = "/apps/drareno/";
	private ProgressDialog dialog2;
	private FrontiaPersonalStorage mCloudStorage;
	private String app_key = "YOUR_FRONTIA_API_KEY";
	private FrontiaAuthorization authorization;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_up);
		PATH_FROM = getDatabasePath("strorage_moblie_ol.db").getPath();
		initControl();
		init();
	}
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		ok=(Button)findViewById(R.id.ok);
		ed=(EditText)findViewById(R.id.ed);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		ed.setOnTouchListener(edittouch);
	}
	public void init(){	
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The hint holds the current time in yyyyMMdd_HHmmss form, so default names differ for
		// backups made in different seconds.
		formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		ed.setHint(formatter.format(new Date(System.currentTimeMillis())));
		shared = this.getSharedPreferences("MyDB", Context.MODE_PRIVATE);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(Back_up.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int result;
		switch (v.getId()) {
		case R.id.back: {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case R.id.ok: {
			File file = new File(PATH_TO);
			if (!file.exists()) {
				file.mkdirs();
			}
			String filename = null;
			// After a touch the hint is blank, so the typed text is used; if nothing is typed, the
			// empty name reaches the toast below.
			if (flag) {
				filename = ed.getHint().toString();
			} else {
				filename = ed.getText().toString();// 得到文件名
			}
			if(!filename.equals("")){
				// The boolean becomes "true" or "false", and a missing id becomes "-1", so every
				// value can go into the text column ItemV.
				values=new String[]{shared.getString("ruku_start", ""),shared.getString("chuku_start", ""),shared.getString("check_start", ""),
						shared.getString("qbh", ""),shared.getString("start", ""),shared.getString("ws", "") ,""
						+shared.getBoolean("dh_pref", false),shared.getInt("id", -1)+"",
						shared.getString("ruku_date", ""),shared.getString("chuku_date", ""),shared.getString("check_date", "")
				};
				
				// Old rows for these keys are removed first, so each key has exactly one row after
				// the inserts.
				dm_op.Del_Conf(keys);
				for (int n=0;n<keys.length;n++) {
					dm_op.insert_into("tb_conf", new String[]{"GID","ItemV"}, new String[]{keys[n],values[n]});		
				}
				
				
				// The copy runs after tb_conf is written, so the backup file contains the snapshot
				// of the settings.
				result = CopyFile(PATH_FROM, PATH_TO + filename + ".db");
				if (result == -1) {
					Toast.makeText(this, "备份失败", Toast.LENGTH_SHORT).show();
				} else if (result == 0) {
					// The success toast is for the local copy; the upload finishes later and
					// reports its own toast.
					if(sp.getBoolean("isdb", false)){
						PCS_up(PATH_TO + filename + ".db",filename);
					}
					Toast.makeText(this, "备份成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "备份异常", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入文件名", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Initializes Frontia and requests the "basic" and "netdisk" scopes on each call. Only a
	 * successful authorization sets the current account and starts the upload; failure or cancel
	 * shows a toast, and no file is sent.
	 */
	public void PCS_up(final String path,final String name){
		ArrayList<String> list = new ArrayList<String>();
		list.add("basic");
		list.add("netdisk");
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		Frontia.init(getApplicationContext(), app_key);
		mCloudStorage = Frontia.getPersonalStorage();
		authorization = Frontia.getAuthorization();
		authorization.authorize(this, FrontiaAuthorization.MediaType.BAIDU.toString(), list,
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onSuccess(FrontiaUser account) {
						Frontia.setCurrentAccount(account);
						uploadFile(path, mbRootPath + name + ".db");
					}
					@Override
					public void onFailure(int errCode, String errMsg) {
						Toast.makeText(Back_up.this.getBaseContext(),  "登录百度账号失败，请返回重新尝试登录",
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onCancel() {
						Toast.makeText(Back_up.this.getBaseContext(),  "请返回重新尝试登录",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * The dialog is shown after the upload call returns, and both the success and failure
	 * callbacks cancel it; progress updates are ignored.
	 */
	protected void uploadFile(String path, String upload_path) {
		dialog2 = new ProgressDialog(this);
		dialog2.setMessage("同步到云端,正在上传。。。。请稍候！");
		mCloudStorage.uploadFile(path,
		upload_path, new FrontiaPersonalStorageListener.FileProgressListener() {
				@Override
				public void onProgress(String source, long bytes, long total) {
				}				
		}, new FrontiaPersonalStorageListener.FileUploadListener() {
				@Override
				public void onSuccess(String path, FrontiaPersonalStorageListener.FileInfoResult info) {
					dialog2.cancel();
					Toast.makeText(Back_up.this.getBaseContext(),  "上传成功",
							Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFailure(String path, int errCode, String errMsg) {
					dialog2.cancel();
					Toast.makeText(Back_up.this.getBaseContext(),  "上传失败",
							Toast.LENGTH_SHORT).show();
				}
		});		
		dialog2.show();
	}
	
	/**
	 * Returns 0 when the whole file was copied and -1 if any exception occurs. An existing target
	 * is deleted first. The data is streamed in 1024-byte chunks until read returns -1, and
	 * try-with-resources closes both streams.
	 */
	public int CopyFile(String fromFile, String toFile) {
		int i;
			try {
				i = 0;
				File file = new File(toFile);
				if (file.exists()) {
					file.delete();

				}
				try (InputStream fosfrom = new FileInputStream(fromFile);
						OutputStream fosto = new FileOutputStream(toFile)) {
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
				}

			} catch (Exception ex) {
				i = -1;

			}
		return i;
	}
	
	/**
	 * On the first press the hint is cleared and flag drops to false, so the typed text becomes
	 * the file name. Returning false lets normal focus and keyboard handling continue.
	 */
	private View.OnTouchListener edittouch=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				flag=false;
				ed.setHint("");							
			}
			return false;
		}
	};
}
