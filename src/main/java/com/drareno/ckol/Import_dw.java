/*
 * Imports trading-partner records from a txt or xls file picked from FileDialog's list or through
 * the system file chooser. A content URI is first copied into a real path. On OK, the start and
 * end rows are checked, and the rows and column names are copied into public static fields.
 * DataBaseSynFile with type 1 then imports on a worker thread, and its result code goes to
 * mHandler on the main thread, which shows a toast and closes the progress dialog.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseSynFile;
import com.drareno.ckol.dialog.FileDialog;
import com.drareno.ckol.helper.AppHelper;

import java.util.List;

/**
 * 导入往来单位：选择txt或xls文件、起止行和列名，由DataBaseSynFile(flag 1)读取下面的静态参数导入。
 */
public class Import_dw extends Activity implements View.OnClickListener {

	ImageButton back, del_all, down;
	Button look, ok;
	EditText start, end, path, mc, addr, fax, yb, net, lxr, phone, tel, qq, email, bz;
	private boolean flag = false;
	LinearLayout ziduan_pref;
	List<String> files;
	ProgressDialog dialog;
	Thread mthread;
	int position;
	/**
	 * Stored as text; OK only lets them through when both parse and start is less than end.
	 */
	public static String st, ed;// 导入起止行
	public static String smc, saddr, sfax, syb, snet, slxr, sphone, stel, sqq, semail, sbz;// 导入参数
	private String fileName;
	FileDialog filedialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_dw);
		initControl();
	}

	public void initControl() {
		mc = (EditText) findViewById(R.id.dwname);
		addr = (EditText) findViewById(R.id.addr);
		fax = (EditText) findViewById(R.id.fax);
		yb = (EditText) findViewById(R.id.yb);
		net = (EditText) findViewById(R.id.net);
		lxr = (EditText) findViewById(R.id.lxr);
		phone = (EditText) findViewById(R.id.phone);
		tel = (EditText) findViewById(R.id.tel);
		qq = (EditText) findViewById(R.id.qq);
		email = (EditText) findViewById(R.id.email);
		bz = (EditText) findViewById(R.id.bz);
		path = (EditText) findViewById(R.id.path);
		start = (EditText) findViewById(R.id.start);
		end = (EditText) findViewById(R.id.end);
		del_all = (ImageButton) findViewById(R.id.del_all);
		down = (ImageButton) findViewById(R.id.down);
		ziduan_pref = (LinearLayout) findViewById(R.id.ziduan_pref);
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		look = (Button) findViewById(R.id.look);
		ok.setOnClickListener(this);
		down.setOnClickListener(this);
		del_all.setOnClickListener(this);
		back.setOnClickListener(this);
		look.setOnClickListener(this);
		del_all.setVisibility(View.GONE);
		ziduan_pref.setVisibility(View.GONE);
		// Defaults: rows 0 to 2000.
		start.setText("0");
		end.setText("2000");
	}

	/**
	 * 清空字段编辑框
	 */
	public void initView() {
		mc.setText("");
		addr.setText("");
		fax.setText("");
		yb.setText("");
		net.setText("");
		lxr.setText("");
		phone.setText("");
		tel.setText("");
		qq.setText("");
		email.setText("");
		bz.setText("");
	}

	/**
	 * 保存参数
	 */
	public void saveEdit() {
		st = start.getText().toString();
		ed = end.getText().toString();
		smc = mc.getText().toString();
		saddr = addr.getText().toString();
		sfax = fax.getText().toString();
		syb = yb.getText().toString();
		snet = net.getText().toString();
		slxr = lxr.getText().toString();
		sphone = phone.getText().toString();
		stel = tel.getText().toString();
		sqq = qq.getText().toString();
		semail = email.getText().toString();
		sbz = bz.getText().toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(Import_dw.this, MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			startActivity(new Intent(Import_dw.this, MainActivity.class));
			finish();
			break;
		case R.id.ok:
			if (path.getText().toString().equals("")) {
				Toast.makeText(Import_dw.this, "请选择文件", Toast.LENGTH_SHORT).show();
				return;
			}
			if (start.getText().toString().equals("") || end.getText().toString().equals("")) {
				Toast.makeText(this, "导入起始位置不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Both values are parsed as int here; the check that follows rejects equal values,
				// so 5 to 5 fails and 0 to 2000 passes.
				int a = Integer.parseInt(start.getText().toString());
				int b = Integer.parseInt(end.getText().toString());
				if (a >= b) {
					Toast.makeText(Import_dw.this, "导入起始位置:开始行应该小于结束行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The statics must be set before the worker starts, because the import reads them.
			saveEdit();
			dialog = ProgressDialog.show(Import_dw.this, "导入数据...", "正在加载。。。。请稍候！");
			mthread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// Text after the last "/", e.g. "/sdcard/dw.xls" gives "dw.xls". With no
					// slash, lastIndexOf returns -1 and the whole path is used.
					fileName = path.getText().toString().substring(path.getText().toString().lastIndexOf("/") + 1);
					// 每次新建：DataBaseSynFile会把填写的列名写入自己的默认列名
					int r = new DataBaseSynFile(Import_dw.this, 1).Input(path.getText().toString(), fileName);
					Message msg = new Message();
					msg.what = r;
					msg.setTarget(mHandler);
					mHandler.sendMessage(msg);
				}
			});
			mthread.start();
			break;
		case R.id.del_all:
			initView();
			break;
		case R.id.look:
			filedialog = new FileDialog(Import_dw.this);
			filedialog.showdialog_other();
			// The tapped position indexes this list to fill the path box.
			files = filedialog.returnpath();
			filedialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					position = arg2;
					path.setText(files.get(position));
					filedialog.dismiss();
				}
			});
			// The scan button closes the list dialog and opens the system chooser; its result
			// comes back in onActivityResult.
			filedialog.scan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFileChooser();// 选择文件
					filedialog.dismiss();
				}
			});
			break;
		case R.id.down:
			if (flag) {
				down.setImageResource(R.drawable.down_light);
				del_all.setVisibility(View.GONE);
				ziduan_pref.setVisibility(View.GONE);
				flag = false;
			} else {
				down.setImageResource(R.drawable.up_light);
				del_all.setVisibility(View.VISIBLE);
				ziduan_pref.setVisibility(View.VISIBLE);
				flag = true;
			}
			break;
		}
	}

	/**
	 * 打开文件管理器
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "请选择导入文件(如没有文件管理器，请下载安装):"), 1);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Import_dw.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理文件选择结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, since the chooser is the only activity started for a
		// result. On failure the exception is only logged and the path box keeps its old text.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			try {
				path.setText("content".equals(uri.getScheme()) ? AppHelper.copyPicked(this, uri) : uri.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler mHandler = new Handler() {
		// 处理子线程传送的信息
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 0, -1, -3 and 1 show no toast, but the progress dialog is still
			// dismissed below.
			switch (msg.what) {
			case 0:// 成功
				Toast.makeText(getApplicationContext(), "导入成功", Toast.LENGTH_SHORT).show();
				break;
			case -1:// 起始行
				Toast.makeText(getApplicationContext(), "起始行有误", Toast.LENGTH_SHORT).show();
				break;
			case -3:// 文件其他异常
				Toast.makeText(getApplicationContext(), "导入异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 没有单位名称列
				Toast.makeText(getApplicationContext(), "没有单位名称", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.dismiss();
		}
	};
}
