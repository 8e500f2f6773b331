/*
 * Lists trading partners with a live keyword filter and a batch-delete mode on the same screen. In
 * normal mode a SimpleAdapter shows the names, and a tap opens DW_info with the row's id. A long
 * press turns isdel on, shows the button bar and swaps in DW_chose_Adapter. In that mode every row
 * map carries a Boolean check flag, and the tap, select-all, invert and search handlers keep it in
 * step with the count on the ok button. Confirming deletes the checked rows on a worker thread,
 * then mHandler rebuilds the list on the UI thread.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.DW_chose_Adapter;

import java.util.List;
import java.util.Map;

public class DW_list extends Activity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ListView list;
	EditText listtext;
	ImageButton back;
	ImageButton create;
	Button scan, ok, all, no_all;
	TextView title;
	LinearLayout butlayout;

	List<Map<String, Object>> ls;
	SimpleAdapter listItemAdapter;
	DW_chose_Adapter dw_ck;

	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(DW_list.this);
	/**
	 * Unlike the other screens' arrays, this one includes id, which the row tap and the delete
	 * loop read from each map.
	 */
	String columns[] = { "dwName",
			"addr", "fax",
			"yb", "net",
			"lxr",
			"phone",
			"tel", "qq",
			"email", "bz",
			"dwtype", "id" };
	/**
	 * True while batch-delete mode is on; it switches the back key, row taps and filtering between
	 * their two behaviours.
	 */
	private boolean isdel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpinfo_list);
		initControl();
		init();
	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		create = (ImageButton) findViewById(R.id.pref);
		listtext = (EditText) findViewById(R.id.listtext);
		list = (ListView) findViewById(R.id.hplist);
		title = (TextView) findViewById(R.id.title);
		scan = (Button) findViewById(R.id.search);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		butlayout = (LinearLayout) findViewById(R.id.butlayout);
		title.setText("往来单位");
		listtext.setHint("输入公司名称关键词查询");
		scan.setVisibility(View.GONE);
		butlayout.setVisibility(View.GONE);
		back.setOnClickListener(this);
		create.setOnClickListener(this);
		listtext.addTextChangedListener(this);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
	}

	public void init() {
		ls = dm_op.Gt_cp(0, columns);
		setAdapter();
	}

	public void setAdapter() {
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.lbchoseitem,
				new String[] { "dwName" },
				new int[] { R.id.lbitem });
		list.setAdapter(listItemAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In delete mode, back only leaves the mode and restores the plain adapter. The check
			// flags stay in the maps and are reset on the next long press.
			if (isdel) {
				isdel = false;
				butlayout.setVisibility(View.GONE);
				setAdapter();
			} else {
				Intent i = new Intent();
				i.setClass(DW_list.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				super.openOptionsMenu();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Back and menu are reported as handled, so the default back behaviour does not also run.
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 1, "批量删除");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		int num;
		switch (v.getId()) {
		case R.id.back:
			i.setClass(DW_list.this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除？");

			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
							pro_dialog = ProgressDialog.show(DW_list.this,
									"删除信息...", "正在删除。。。。请稍候！");
							mthread = new Thread(new Runnable() {
								public void run() {
									Looper.prepare();
									// Runs off the UI thread over the shared ls; each row whose
									// check is true has its id passed to Del_CP.
									for (int i = 0; i < ls.size(); i++) {
										if ((Boolean) ls.get(i).get("check")) {
											dm_op.Del_CP((String) ls.get(i).get(
													"id"));
										}
									}
									// After deleting, the list is reloaded with the search text
									// still shown and all flags are cleared, matching the
									// "确认(0)" the handler shows.
									ls = dm_op
											.queryList_CP(0,
													DW_list.this.columns, listtext.getText().toString());
									for (int i = 0; i < ls.size(); i++) {
										ls.get(i).put("check", false);

									}
									// mHandler was created with the activity on the main thread,
									// so handleMessage runs there rather than on this worker. That
									// matters because it touches views and dismisses the dialog.
									Message msg = new Message();
									msg.setTarget(mHandler);
									mHandler.sendMessage(msg);
								}
							});
							mthread.start();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.all:
			num = 0;
			for (int i1 = 0; i1 < ls.size(); i1++) {
				ls.get(i1).put("check", true);

			}
			// Every flag was just set, so this count always equals ls.size(); for 5 rows the
			// button reads 确认(5).
			for (int i2 = 0; i2 < ls.size(); i2++) {
				if ((Boolean) ls.get(i2).get("check")) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num) + ")");
			dw_ck = new DW_chose_Adapter(DW_list.this, ls);
			list.setAdapter(dw_ck);
			break;
		case R.id.no_all:
			num = 0;
			// Inverts each row's flag rather than clearing it. Rows checked, unchecked, checked
			// become unchecked, checked, unchecked, and the button shows 确认(1). Each map must
			// already hold check, which is set on entering delete mode.
			for (int i1 = 0; i1 < ls.size(); i1++) {
				if ((Boolean) ls.get(i1).get("check")) {
					ls.get(i1).put("check", false);
				} else {
					ls.get(i1).put("check", true);
				}
			}
			for (int i2 = 0; i2 < ls.size(); i2++) {
				if ((Boolean) ls.get(i2).get("check")) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num) + ")");
			dw_ck = new DW_chose_Adapter(DW_list.this, ls);
			list.setAdapter(dw_ck);
			break;
		case R.id.pref:
			i.setClass(DW_list.this, Add_DW.class);
			// Add_DW.from is static and set before launch; 1 marks this entry point.
			Add_DW.from = 1;
			startActivity(i);
			finish();
			break;

		}

	}

	Thread mthread;
	ProgressDialog pro_dialog;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs once per finished delete. pro_dialog is assigned in the confirm handler before
			// the thread starts, so it exists by the time this dismisses it.
			dw_ck = new DW_chose_Adapter(DW_list.this, ls);
			list.setAdapter(dw_ck);
			ok.setText("确认(0)");
			pro_dialog.dismiss();
		}
	};

	@Override
	public void afterTextChanged(Editable s) {

		// Removes the first single quote wherever it was typed; the edit fires onTextChanged
		// again.
		int pos = s.toString().indexOf("'");
		if (pos > -1) {
			s.delete(pos, pos + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ls = dm_op.queryList_CP(0, columns, listtext.getText().toString());
		// In delete mode each fresh row is given check=false and the counter is reset. That way
		// the checkbox adapter and later counting loops find a flag on every row.
		if (this.isdel) {
			ok.setText("确认(0)");

			for (int i = 0; i < ls.size(); i++) {
				ls.get(i).put("check", false);

			}
			dw_ck = new DW_chose_Adapter(DW_list.this, ls);
			list.setAdapter(dw_ck);
		} else {
			setAdapter();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int num;
		if (this.isdel) {
			CheckBox cb = (CheckBox) arg1.findViewById(R.id.ck);
			num = 0;
			// The toggled checkbox state is copied into the row map, which is what the counter and
			// the delete loop read; the loop below then recounts all rows.
			if (cb != null) {
				cb.toggle();
				ls.get(arg2).put("check", cb.isChecked());
			}
			for (int i = 0; i < ls.size(); i++) {
				if ((Boolean) ls.get(i).get("check")) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num) + ")");
		} else {
			Intent i = new Intent();
			i.setClass(DW_list.this, DW_info.class);
			// DW_info reads the static id in its init, so it is assigned before startActivity.
			DW_info.id = (String) ls.get(arg2).get(
					"id");
			startActivity(i);
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// A long press while already in delete mode does nothing, keeping the current selection.
		if (!this.isdel) {
			this.isdel = true;
			butlayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < ls.size(); i++) {
				ls.get(i).put("check", false);
			}
			dw_ck = new DW_chose_Adapter(DW_list.this, ls);
			list.setAdapter(dw_ck);
		}

		return false;
	}
}
