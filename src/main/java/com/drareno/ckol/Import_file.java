/*
 * Lets the user pick a text or spreadsheet file, set the import row range and field names, and
 * import the file on a worker thread. Pressing OK validates the form, then saveEdit copies every
 * field's text into public static fields that other classes can read, before DataBaseSynFile.Input
 * runs in the background. Input's integer result is posted to mHandler on the main thread, which
 * shows a message or, when the screen was opened with from == 1, goes on to Check_chose. The start
 * and end rows are read from the "import_hp" preferences at launch, with defaults of 0 and 2000.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseSynFile;
import com.drareno.ckol.dialog.FileDialog;
import com.drareno.ckol.helper.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Import_file extends Activity implements View.OnClickListener {

	ImageButton back, del_all, down;
	Button look, ok;
	EditText sccs, bignum, bz, start, end, path, bm, dw, dw2, lb, gg, tm,
			hpid, mc, sx, xx, rkckj, ckckj, ckckj2, kc, res1, res2, res3;
	CheckBox ck1, ck2, ck3;
	/**
	 * True while the field-name panel and its clear button are shown; the down button flips it
	 * along with the arrow image.
	 */
	private boolean flag = false;
	LinearLayout ziduan_pref;
	List<String> files;
	ProgressDialog dialog;
	Thread mthread;
	/**
	 * Caller code from the "from" intent extra: 0 returns to MainActivity and 1 returns to
	 * Add_Check; 1 also goes on to Check_chose after a successful import.
	 */
	private int from = 0;
	int position;
	/**
	 * Static, so they keep the values from the last OK press and are shared across instances of
	 * this screen.
	 */
	public static String st, ed;// 导入起止行
	public static String shpid, smc, stm, sbm, slb, sgg, sdw, sdw2, ssx, sxx, sbignum,sbz,skc,ssccs,
			srkckj,sckckj,sckckj2,sres1,sres2,sres3, ggtime;// 导入参数
	/**
	 * Checkbox states, captured on each OK press just before saveEdit.
	 */
	public static boolean c1, c2, c3;
	SimpleDateFormat formatter;
	private String fileName;
	FileDialog filedialog;
	private SharedPreferences bp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_file);
		// initControl must run first, because Gt_pref in init writes into the start and end boxes
		// it looks up.
		initControl();
		init();
	}

	public void initControl() {
		
		res3 = (EditText) findViewById(R.id.res3);
		res2 = (EditText) findViewById(R.id.res2);
		res1 = (EditText) findViewById(R.id.res1);
		ckckj2 = (EditText) findViewById(R.id.ckckj2);
		ckckj = (EditText) findViewById(R.id.ckckj);
		rkckj = (EditText) findViewById(R.id.rkckj);
		kc = (EditText) findViewById(R.id.kc);
		bignum = (EditText) findViewById(R.id.bignum);
		bz = (EditText) findViewById(R.id.bz);
		sccs = (EditText) findViewById(R.id.sccs);
		xx = (EditText) findViewById(R.id.xx);
		sx = (EditText) findViewById(R.id.sx);
		dw2 = (EditText) findViewById(R.id.dw2);
		dw = (EditText) findViewById(R.id.dw);
		lb = (EditText) findViewById(R.id.lb);
		gg = (EditText) findViewById(R.id.gg);
		bm = (EditText) findViewById(R.id.bm);
		tm = (EditText) findViewById(R.id.tm);
		hpid = (EditText) findViewById(R.id.hpid);
		path = (EditText) findViewById(R.id.path);
		start = (EditText) findViewById(R.id.start);
		end = (EditText) findViewById(R.id.end);
		mc = (EditText) findViewById(R.id.mc);
		del_all = (ImageButton) findViewById(R.id.del_all);
		down = (ImageButton) findViewById(R.id.down);
		ziduan_pref = (LinearLayout) findViewById(R.id.ziduan_pref);
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		look = (Button) findViewById(R.id.look);
		ck1 = (CheckBox) findViewById(R.id.ck1);
		ck2 = (CheckBox) findViewById(R.id.ck2);
		ck3 = (CheckBox) findViewById(R.id.ck3);
		ok.setOnClickListener(this);
		down.setOnClickListener(this);
		del_all.setOnClickListener(this);
		back.setOnClickListener(this);
		look.setOnClickListener(this);
		del_all.setVisibility(View.GONE);
		// Starts collapsed, matching flag == false.
		ziduan_pref.setVisibility(View.GONE);
	}

	public void init() {
		bp = this.getSharedPreferences("import_hp", Context.MODE_PRIVATE);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Gt_pref();
		from = this.getIntent().getIntExtra("from", 0);// 判断from
	}

	/**
	 * 恢复参数
	 */
	public void Gt_pref() {
		// A missing or empty key falls back to a default, so a first launch shows rows 0 to 2000.
		st = bp.getString("start", "");
		ed = bp.getString("end", "");
		if (st.equals("")) {
			st = "0";
		}
		if (ed.equals("")) {
			ed = "2000";
		}
		start.setText(st);
		end.setText(ed);
	}

	/**
	 * 清空字段编辑框
	 */
	public void initView() {
		
		hpid.setText("");
		tm.setText("");
		mc.setText("");
		bm.setText("");
		lb.setText("");
		gg.setText("");
		dw.setText("");
		dw2.setText("");
		sx.setText("");
		xx.setText("");
		sccs.setText("");
		bz.setText("");
		bignum.setText("");
		kc.setText("");
		rkckj.setText("");
		ckckj.setText("");
		ckckj2.setText("");
		res1.setText("");
		res2.setText("");
		res3.setText("");
	}

	/**
	 * 保存参数
	 * 
	 */
	public void saveEdit() {
		// Reads every box on the UI thread, so the worker never needs the views for these values;
		// ggtime records when the import was submitted, in yyyy-MM-dd HH:mm:ss form.
		st = start.getText().toString();
		ed = end.getText().toString();
		shpid = hpid.getText().toString();
		smc = mc.getText().toString();
		stm = tm.getText().toString();
		sbm = bm.getText().toString();
		slb = lb.getText().toString();
		sgg = gg.getText().toString();
		sdw = dw.getText().toString();
		sdw2 = dw2.getText().toString();
		ssx = sx.getText().toString();
		sxx = xx.getText().toString();
		sbignum = bignum.getText().toString();
		sbz=bz.getText().toString();
		skc=kc.getText().toString();
		ssccs=sccs.getText().toString();
		srkckj=rkckj.getText().toString();
		sckckj=ckckj.getText().toString();
		sckckj2=ckckj2.getText().toString();
		sres1=res1.getText().toString();
		sres2=res2.getText().toString();
		sres3=res3.getText().toString();
		ggtime = formatter.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the same caller screen as the back button, then closes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = null;
			switch (from) {
			case 0:
				i = new Intent(Import_file.this, MainActivity.class);
				break;
			case 1:
				i = new Intent(Import_file.this, Add_Check.class);
				break;
			}
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.back:
			switch (from) {
			case 0:
				i = new Intent(Import_file.this, MainActivity.class);
				break;
			case 1:
				i = new Intent(Import_file.this, Add_Check.class);
				break;
			}
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// Checks run in order: a file path, then both rows filled in, then start below end;
			// for example, start 5 and end 5 is rejected.
			if(path.getText().toString().equals("")){
				Toast.makeText(Import_file.this, "请选择文件", Toast.LENGTH_SHORT).show();
				return;
			}
			if(start.getText().toString().equals("")||end.getText().toString().equals("")){
				Toast.makeText(this, "导入起始位置不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else{
				int a=Integer.parseInt(start.getText().toString());
				int b=Integer.parseInt(end.getText().toString());
				if(a>=b){
					Toast.makeText(Import_file.this, "导入起始位置:开始行应该小于结束行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The form is captured before the dialog and thread start, so the worker sees the
			// values as they were when OK was pressed.
			c1 = ck1.isChecked();
			c2 = ck2.isChecked();
			c3 = ck3.isChecked();
			saveEdit();
			// Stays up until mHandler handles the worker's result code.
			dialog = ProgressDialog.show(Import_file.this, "导入数据...", "正在加载。。。。请稍候！");
			mthread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// Takes the text after the last '/'; "/sdcard/a/goods.xls" gives "goods.xls",
					// and a path with no slash stays whole because lastIndexOf returns -1.
					fileName = path.getText().toString().substring(path.getText().toString().lastIndexOf("/") + 1);
					// Input's return code becomes msg.what, so mHandler can show the matching
					// message on the main thread.
					int r = new DataBaseSynFile(Import_file.this, 0).Input(path.getText().toString(), fileName);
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
			// FileDialog lists candidate files; tapping an entry fills the path box, and its scan
			// button opens the system chooser instead.
			filedialog = new FileDialog(Import_file.this);
			filedialog.showdialog_other();
			// The list is fetched once when the dialog opens, and the tapped position indexes into
			// it.
			files = filedialog.returnpath();
			filedialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					position = arg2;
					path.setText(files.get(position));
					filedialog.dismiss();
				}
			});
			filedialog.scan.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showFileChooser();//选择文件
					filedialog.dismiss();
				}
			});
			break;
		case R.id.down:
			// Each press flips between the expanded and collapsed states.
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
		// Uses request code 1. onActivityResult ignores the code and checks only for RESULT_OK and
		// non-null data.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//设置意图action为获取内容
		intent.setType("*/*");//设置类型为任意类型;
		intent.addCategory(Intent.CATEGORY_OPENABLE);//设置类别为可以打开的类型
		try {
			startActivityForResult(Intent.createChooser(intent, "请选择导入文件(如没有文件管理器，请下载安装):"), 1);
		} catch (ActivityNotFoundException ex) {
			//没有安装文件管理器
			Toast.makeText(Import_file.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理文件选择结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			try {
				// A file URI's path is the file path. A content URI's path is not, so its file is
				// copied first and the importer receives the copy's path.
				String url=uri.getPath();
				// On any exception the path box keeps its old text and the trace is logged.
				if ("content".equals(uri.getScheme())) {
					url = AppHelper.copyPicked(this, uri);
				}
				path.setText(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built during construction on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		// 处理子线程传送的信息
		@Override
		public void handleMessage(Message msg) {
			// 0 means success, negative codes are row, format or general failures, and 1 to 6 are
			// content checks. A code not listed shows nothing, but the dialog is still dismissed
			// below.
			switch (msg.what) {
			case 0:// 成功
				// From the check screen, a successful import moves straight on to choosing the
				// check, passing from = 1.
				if (from == 1) {
					Intent i = new Intent(Import_file.this, Check_chose.class);
					i.putExtra("from", 1);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "导入成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:// 起始行
				Toast.makeText(getApplicationContext(), "起始行有误", Toast.LENGTH_SHORT).show();
				break;
			case -2:// 格式
				Toast.makeText(getApplicationContext(), "文件格式有误，只支持txt或xls", Toast.LENGTH_SHORT).show();
				break;
			case -3:// 文件其他异常
				Toast.makeText(getApplicationContext(), "导入异常", Toast.LENGTH_SHORT).show();
				break;
			case 1://文件没有列名
				Toast.makeText(getApplicationContext(), "文件没有列名", Toast.LENGTH_SHORT).show();
				break;
			case 2://文件有重复列名
				Toast.makeText(getApplicationContext(), "文件有重复列名", Toast.LENGTH_SHORT).show();
				break;
			case 3://文件来源不符
				Toast.makeText(getApplicationContext(), "该文件不是来源于恒达库存软件", Toast.LENGTH_SHORT).show();
				break;
			case 4://货品名称为空
				Toast.makeText(getApplicationContext(), "货品名称为空", Toast.LENGTH_SHORT).show();
				break;
			case 5://没有货品编码
				Toast.makeText(getApplicationContext(), "没有货品编码", Toast.LENGTH_SHORT).show();
				break;
			case 6://未勾选文件来源
				Toast.makeText(getApplicationContext(), "请勾选文件来源", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.dismiss();
		}
	};
}
