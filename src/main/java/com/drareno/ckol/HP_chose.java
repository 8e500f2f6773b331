/*
 * Shows a searchable goods list and sends the tapped row to a screen chosen by the static op_type.
 * Mode 0 lists goods from dm.Gethp and returns to Ruku_op. Modes 1 to 3 list details of the check
 * document Check_chose.djid through DataBaseCheckMethod and open Check_op. The first load runs on
 * a worker thread behind a progress dialog and then messages mHandler, which binds the adapter on
 * the UI thread. Later searches re-query synchronously on every text change. op_type must be set
 * before the activity starts, because initControl and every handler branch on it.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HP_chose extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,TextWatcher {
	/**
	 * Static and set by the caller; only values 0 to 3 have a branch in the handlers below.
	 */
	public static int op_type;
	DataBaseMethod dm;
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);
	List<Map<String, Object>> ls;
	List<Map<String, Object>> ls2;
	SimpleAdapter listItemAdapter;
	ImageButton back ;
	ImageButton add ;
	TextView title;
	Button scan ;
	LinearLayout scanlayout;
	ProgressDialog dialog;
	EditText listtext;
	Thread mthread;
	/**
	 * Values of these keys are bound in order to the four TextViews given in setAdapter.
	 */
	String listKeys[] = { "hpmc", "hpbm", "ggxh", "CurrKC" };
	String Fields[] = { "id", "hpmc", "hpbm", "ggxh", "CurrKC" };
	String Fields_hp[] = { "hpmc", "hpbm", "ggxh", "azkc", "msl" };
	/**
	 * The "a." and "b." prefixes qualify columns for the check-detail queries; the _net list adds
	 * azkc and msl, which mode 2 needs for its "msl" extra.
	 */
	String Fields_hp_rl[] = { "a.id", "a.hpmc", "a.hpbm", "a.ggxh",
	 "a.CurrKC" };
	String Fields_hp_rl_net[] = { "a.id", "a.hpmc", "a.hpbm", "a.ggxh",
			"a.CurrKC", "b.azkc", "b.msl" };
	ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpinfo_list);
		initControl();
		init();
	}
	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		add = (ImageButton) findViewById(R.id.pref);
		scan = (Button) findViewById(R.id.search);
		title = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.hplist);
		listtext = (EditText) findViewById(R.id.listtext);
		scanlayout = (LinearLayout) findViewById(R.id.scanlayout);
	   
		scan.setVisibility(View.GONE);
		// The add button stays usable only in mode 0, so the Add screen can only be reached from
		// the goods list used by Ruku_op.
		if (op_type != 0) {
			add.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		listtext.addTextChangedListener(this);
		listtext.setOnTouchListener(edittouch);
		add.setOnClickListener(this);
   }
   
	public void init() {
		dm = new DataBaseMethod(this);
		ls = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		// The dialog stays up until mHandler receives the worker's message.
		dialog = ProgressDialog.show(HP_chose.this, "", "正在加载。。。。请稍候！");
		mthread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				switch (op_type) {
				case 0:
					// Modes 1 and 3 run the same query with "4"; mode 2 uses "0" and the wider
					// column list.
					ls = dm.Gethp(Fields);
					break;

				case 1:
					ls = dm_ck.Gt_CheckList_details(Fields_hp_rl,
							Check_chose.djid, "4");
					break;
				case 2:
					ls = dm_ck.Gt_CheckList_details(Fields_hp_rl_net,
							Check_chose.djid, "0");
					break;
				case 3:
					ls = dm_ck.Gt_CheckList_details(Fields_hp_rl,
							Check_chose.djid, "4");
					break;
				}
				// ls is assigned before the message is sent, so the handler binds the loaded list
				// and not the empty one from init.
				Message msg = new Message();
				msg.what = 1;
				msg.setTarget(mHandler);// 设置该Msg的目标是mHandler
				mHandler.sendMessage(msg); // 向UI发出msg
			}
		});
		mthread.start();

	}
	// SimpleAdapter
	public void setAdapter() {
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.listitem,
				listKeys, new int[] { R.id.itemname, R.id.itemcode,R.id.itemgg,R.id.itemnum });
		list.setAdapter(listItemAdapter);
	}
	// 更新UI的Handler
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setAdapter();
			dialog.dismiss();
		}
	};
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:
			switch (op_type) {
			case 0:
				i.setClass(this, Ruku_op.class);
				break;
			case 1:
				i.setClass(this, Check_op.class);
				// On-screen back adds "save" = 1 in modes 1 to 3; the hardware back key opens the
				// same screens without this extra.
				i.putExtra("save", 1);
				break;
			case 2:
				i.putExtra("save", 1);
				i.setClass(this, Check_DJ.class);
				break;

			case 3:
				i.putExtra("save", 1);
				i.setClass(this, Check_DJ.class);
				break;
			}
			startActivity(i);
			finish();
			break;
		case R.id.pref:
			i.setClass(this, Add.class);
			Add.from = 0;
			startActivity(i);
			finish();
			break;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			switch (op_type) {
			case 0:
				i.setClass(this, Ruku_op.class);
				break;
			case 1:
				i.setClass(this, Check_op.class);
				break;
			case 2:
				i.setClass(this, Check_DJ.class);
				break;
			case 3:
				i.setClass(this, Check_DJ.class);
				break;
			}
			startActivity(i);
			finish();
		}
		// 如果返回true，则此方法终止事件向下传递，也就是说事件终止于此。
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent i = new Intent();
		switch (op_type) {
		case 0:
			i.setClass(HP_chose.this, Ruku_op.class);
			// Mode 0 passes the id through the static Ruku_op.id. The other modes send "hpid" plus
			// the row index, under "position" in modes 1 and 3 and "pos" in mode 2, which also
			// sends "msl". arg2 indexes ls directly, which holds because the adapter is built over
			// ls.
			Ruku_op.id = (String) ls.get(arg2).get("id");
			break;
		case 1:
			i.putExtra("hpid", (String) ls.get(arg2).get("id"));
			i.putExtra("position", arg2);
			i.setClass(this, Check_op.class);
			break;
		case 2:
			i.setClass(this,Check_op.class);
			i.putExtra("hpid", (String) ls.get(arg2).get("id"));
			i.putExtra("pos", arg2);
			i.putExtra("msl",(String)ls.get(arg2).get("msl"));
			break;
		case 3:
			i.setClass(this,Check_op.class);
			i.putExtra("hpid", (String) ls.get(arg2).get("id"));
			i.putExtra("position", arg2);
			break;
		}
		startActivity(i);
		finish();
	}
	private View.OnTouchListener edittouch = new View.OnTouchListener() {

		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				listtext.setHint("");
			}
			return false;
		}
	};
	@Override
	public void afterTextChanged(Editable s) {
		//过滤非法字符 ? 
		String str = s.toString();
		// Only the first '?' is removed per call, but changing s here fires the watcher again, so
		// "a?b?" becomes "ab?" and then "ab". onTextChanged has already queried with the '?'
		// before each removal.
		int p1 = str.indexOf("?");
		if (p1 > -1) {
			s.delete(p1, p1 + 1);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs synchronously on the UI thread with no progress dialog. It replaces ls, so later
		// item clicks index into the filtered rows.
		switch (op_type) {
		case 0:
			ls = dm.queryList(Fields, listtext.getText().toString());
			break;
		case 1:
			ls = dm_ck.queryList_CheckList_details(Fields_hp_rl,
					Check_chose.djid, "4", listtext.getText().toString());
			break;
		case 2:
			ls = dm_ck.queryList_CheckList_details(Fields_hp_rl_net,
					Check_chose.djid, "0", listtext.getText().toString());
			break;
		case 3:
			ls = dm_ck.queryList_CheckList_details(Fields_hp_rl,
					Check_chose.djid, "4", listtext.getText().toString());
			break;
		}
		setAdapter();
	}
}
