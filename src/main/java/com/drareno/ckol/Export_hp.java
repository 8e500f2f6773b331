/*
 * Lets the user tick goods from the database and export them to an .xls file on external storage.
 * A collapsible panel holds per-column name overrides, and ChoseDialog picks which fields to
 * export. The ticks live as a "check" Boolean in each row map of ls. On OK, the ids of the ticked
 * rows are copied into ls2, and the column names are copied into public static fields.
 * DataBaseSynFile_export.Output then runs on a worker thread and reports 0 for success to
 * mHandler, which reloads the list and may upload the file through PcsHelper.
 */
package com.drareno.ckol;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseSynFile_export;
import com.drareno.ckol.dialog.Check_Chose_Adapter;
import com.drareno.ckol.dialog.ChoseDialog;
import com.drareno.ckol.helper.PcsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导出货品：勾选货品、导出字段(ChoseDialog)和列名，由DataBaseSynFile_export.Output读取下面的静态参数写入xls。
 */
public class Export_hp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ImageButton back, del_all, down;
	Button ok, all, no_all, chose_ziduan;
	CheckBox ck1;
	EditText path, hpid, bm, tm, mc, gg, dw, sx, xx, sccs, bz, dw2, bignum,
			kc, rkckj, ckckj, res1, res2, res3, lb;
	LinearLayout ziduan_pref;
	ListView list;
	/**
	 * Rows from dm.Gethp, each with a "check" Boolean added by init. ls2 holds only the ids of the
	 * rows ticked when OK was pressed.
	 */
	List<Map<String, Object>> ls;
	List<Map<String, Object>> ls2;
	Check_Chose_Adapter ck_adapter;
	/**
	 * Columns loaded for the on-screen list; the fields actually exported are chosen through the
	 * chose array.
	 */
	String[] fields = { "id", "hpmc", "hpbm", "hptm", "ggxh", "CurrKC" };
	DataBaseMethod dm = new DataBaseMethod(this);
	ChoseDialog cd;
	/**
	 * True while the column-name panel and its clear button are shown.
	 */
	private boolean flag = false;
	/**
	 * 导出字段，下标同ChoseDialog.Gt_checked()
	 */
	public static boolean[] chose = { false, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true, true,
			true, true };
	/**
	 * Copied from the edit boxes by saveEdit just before each export.
	 */
	public static String shpid, sbm, stm, smc, sgg, sdw, ssx, sxx, ssccs, sbz,
			sdw2, sbignum, skc, srkckj, sckckj, sres1, sres2, sres3, slb;// 导出列名
	private String spath, sname;
	ProgressDialog pro_dialog;
	Thread mthread;
	private SharedPreferences sp;

	/**
	 * Any code other than 0 is shown as a failure. On success, init() reloads the list, which
	 * clears every tick and resets the counter to 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(Export_hp.this, "导出成功", Toast.LENGTH_SHORT).show();
				init();
				if (sp.getBoolean("ishp", false)) {
					// spath was built from sname plus ".xls", so the same extension is added to
					// the remote name.
					PcsHelper.PCS_up(Export_hp.this, spath, "/apps/drareno/" + sname + ".xls");
				}
			} else {
				Toast.makeText(Export_hp.this, "导出异常", Toast.LENGTH_SHORT).show();
			}
			pro_dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_hp);
		initControl();
		init();
	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		del_all = (ImageButton) findViewById(R.id.del_all);
		down = (ImageButton) findViewById(R.id.down);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		chose_ziduan = (Button) findViewById(R.id.chose_ziduan);
		ck1 = (CheckBox) findViewById(R.id.ck1);
		path = (EditText) findViewById(R.id.name);
		hpid = (EditText) findViewById(R.id.hpid);
		bm = (EditText) findViewById(R.id.bm);
		tm = (EditText) findViewById(R.id.tm);
		mc = (EditText) findViewById(R.id.mc);
		gg = (EditText) findViewById(R.id.gg);
		dw = (EditText) findViewById(R.id.dw);
		sx = (EditText) findViewById(R.id.sx);
		xx = (EditText) findViewById(R.id.xx);
		sccs = (EditText) findViewById(R.id.sccs);
		bz = (EditText) findViewById(R.id.bz);
		dw2 = (EditText) findViewById(R.id.dw2);
		bignum = (EditText) findViewById(R.id.bignum);
		kc = (EditText) findViewById(R.id.kc);
		rkckj = (EditText) findViewById(R.id.rkckj);
		ckckj = (EditText) findViewById(R.id.ckckj);
		res1 = (EditText) findViewById(R.id.res1);
		res2 = (EditText) findViewById(R.id.res2);
		res3 = (EditText) findViewById(R.id.res3);
		lb = (EditText) findViewById(R.id.lb);
		ziduan_pref = (LinearLayout) findViewById(R.id.ziduan_pref);
		list = (ListView) findViewById(R.id.hplist);
		back.setOnClickListener(this);
		del_all.setOnClickListener(this);
		down.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		chose_ziduan.setOnClickListener(this);
		ck1.setOnClickListener(this);
		list.setOnItemClickListener(this);
		del_all.setVisibility(View.GONE);
		ziduan_pref.setVisibility(View.GONE);

		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Default file name HP_yyyyMMdd_HHmmss, followed by "_qbh" when qbh is set in MyDB. The
		// user may edit it, and ".xls" is added on export.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String qbh = this.getSharedPreferences("MyDB", Context.MODE_PRIVATE).getString("qbh", "");
		if (qbh.equals("")) {
			path.setText("HP_" + formatter.format(new Date(System.currentTimeMillis())));
		} else {
			path.setText("HP_" + formatter.format(new Date(System.currentTimeMillis())) + "_" + qbh);
		}
	}

	/**
	 * 货品列表，勾选"只显示新增货品"时只列出新增货品
	 */
	public void init() {
		if (ck1.isChecked()) {
			// The extra argument 1 selects the newly added goods only. Each reload gives every row
			// an unchecked "check" entry, which the casts in onClick and onItemClick depend on.
			ls = dm.Gethp(fields, 1);
		} else {
			ls = dm.Gethp(fields);
		}
		for (int i = 0; i < ls.size(); i++) {
			ls.get(i).put("check", false);
		}
		ok.setText("确认(0)");
		setAdapter(ls);
	}

	public void setAdapter(List<Map<String, Object>> lis) {
		// A new adapter is made on each call, so the list redraws from the current "check" values
		// in the maps.
		ck_adapter = new Check_Chose_Adapter(this, lis);
		list.setAdapter(ck_adapter);
	}

	/**
	 * Clears every column-name override; this runs from the clear button, which is shown only
	 * while the panel is expanded.
	 */
	public void initView() {
		hpid.setText("");
		bm.setText("");
		tm.setText("");
		mc.setText("");
		gg.setText("");
		dw.setText("");
		sx.setText("");
		xx.setText("");
		sccs.setText("");
		bz.setText("");
		dw2.setText("");
		bignum.setText("");
		kc.setText("");
		rkckj.setText("");
		ckckj.setText("");
		res1.setText("");
		res2.setText("");
		res3.setText("");
		lb.setText("");
	}

	public void saveEdit() {
		shpid = hpid.getText().toString();
		sbm = bm.getText().toString();
		stm = tm.getText().toString();
		smc = mc.getText().toString();
		sgg = gg.getText().toString();
		sdw = dw.getText().toString();
		ssx = sx.getText().toString();
		sxx = xx.getText().toString();
		ssccs = sccs.getText().toString();
		sbz = bz.getText().toString();
		sdw2 = dw2.getText().toString();
		sbignum = bignum.getText().toString();
		skc = kc.getText().toString();
		srkckj = rkckj.getText().toString();
		sckckj = ckckj.getText().toString();
		sres1 = res1.getText().toString();
		sres2 = res2.getText().toString();
		sres3 = res3.getText().toString();
		slb = lb.getText().toString();
	}

	@Override
	public void onClick(View v) {
		int num = 0;
		switch (v.getId()) {
		case R.id.back:
			startActivity(new Intent(Export_hp.this, MainActivity.class));
			finish();
			break;
		case R.id.ck1:
			// Switching the filter reloads ls, so any ticks made so far are lost.
			init();
			break;
		case R.id.chose_ziduan:
			cd = new ChoseDialog(Export_hp.this);
			// The dialog opens with the current chose flags, and its two buttons are wired only
			// after it is shown.
			cd.showDialog(chose);
			cd.choseok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chose = cd.Gt_checked();
					cd.dismiss();
				}
			});
			cd.chosecancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cd.dismiss();
				}
			});
			break;
		case R.id.del_all:
			initView();
			break;
		case R.id.down:
			// Toggles the panel: the arrow icon, the clear button and the fields change together,
			// and flag records the new state.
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
		case R.id.ok:
			sname = path.getText().toString();
			if (sname.equals("")) {
				Toast.makeText(Export_hp.this, "导出文件名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			ls2 = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < ls.size(); j++) {
				// Only the id is passed on to ls2, so Output gets ids and nothing else from the
				// on-screen rows.
				if ((Boolean) ls.get(j).get("check")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", ls.get(j).get("id"));
					ls2.add(map);
				}
			}
			if (ls2.size() == 0) {
				Toast.makeText(Export_hp.this, "请选择导出的货品", Toast.LENGTH_SHORT).show();
				return;
			}
			// Must run before the thread starts, so the static column names are set by the time
			// Output reads them.
			saveEdit();
			spath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/drareno/导出/" + sname + ".xls";
			pro_dialog = ProgressDialog.show(Export_hp.this, "导出信息...", "正在导出。。。。请稍候！");
			mthread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Message msg = new Message();
					// 每次新建，Output会累加导出列
					msg.what = new DataBaseSynFile_export(Export_hp.this, 0).Output(spath, ls2);
					msg.setTarget(mHandler);
					mHandler.sendMessage(msg);
				}
			});
			mthread.start();
			break;
		case R.id.all:
			for (int j = 0; j < ls.size(); j++) {
				ls.get(j).put("check", true);
			}
			ok.setText("确认(" + String.valueOf(ls.size()) + ")");
			setAdapter(ls);
			break;
		case R.id.no_all:
			// Inverts each tick rather than clearing it. num counts rows that go from unticked to
			// ticked, e.g. 5 rows with 2 ticked end with 3 ticked and the label shows 确认(3).
			for (int j = 0; j < ls.size(); j++) {
				boolean ck_state = (Boolean) ls.get(j).get("check");
				ls.get(j).put("check", !ck_state);
				if (!ck_state) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num) + ")");
			setAdapter(ls);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int num = 0;
		// The row's own check box is toggled and its state saved to ls. The count is then rebuilt
		// from every row, so it stays right even if cb is null.
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck);
		if (cb != null) {
			cb.toggle();
			ls.get(position).put("check", cb.isChecked());
		}
		for (int i = 0; i < ls.size(); i++) {
			if ((Boolean) ls.get(i).get("check")) {
				num++;
			}
		}
		ok.setText("确认(" + String.valueOf(num) + ")");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves to MainActivity in the same way as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(Export_hp.this, MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
