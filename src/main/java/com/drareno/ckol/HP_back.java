/*
 * Lets the user tick goods rows and sends the ids of the ticked rows to
 * DataBaseMethod.Update_HPtype_back, which the help dialog describes as marking exported goods
 * back as newly added goods. Rows come from dm.Gethp(fields, 0), or from dm.queryList_type(..., 0)
 * while the user types in the search box. Each row map gets a Boolean "check" entry, and the
 * adapter, the tick buttons and item clicks all share it through ls. The OK label shows the
 * current tick count and is rewritten after every change, and both back paths return to
 * MainActivity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.dialog.Check_Chose_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HP_back extends Activity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {
	TextView title;
	ImageButton back ;
	ImageButton helper ;
	Button ok ;
	Button all ;
	Button no_all ;
	EditText text ;
	ListView list;
	/**
	 * Rows currently shown; every handler casts "check" to Boolean, so each reload must add that
	 * entry before any click can reach it.
	 */
	List<Map<String, Object>> ls ;
	/**
	 * Rebuilt on each OK press and holds only the ids of ticked rows.
	 */
	List<Map<String, Object>> ls2 ;
	Check_Chose_Adapter ck_adapter;
	/**
	 * Columns requested for each row; they are passed unchanged to both the full load and the
	 * search query.
	 */
	String[] fields = {"id", "hpmc", "hpbm", "hptm", "ggxh", "CurrKC"};
	DataBaseMethod dm = new DataBaseMethod(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_chose);
		initControl();
		init();
	}
	public void initControl() {
		title = (TextView) findViewById(R.id.title);
		title.setText("选择标记为新增的货品");
		helper = (ImageButton) findViewById(R.id.helper);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		back = (ImageButton) findViewById(R.id.back);
		text = (EditText) findViewById(R.id.listtext);
		list = (ListView) findViewById(R.id.hplist);

		back.setOnClickListener(this);
		helper.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		text.setOnTouchListener(edittouch);
		text.addTextChangedListener(this);
		list.setOnItemClickListener(this);
	}
	public void init(){
		// Starts with every row unticked, matching the count of 0 that the OK label implies.
		ls = dm.Gethp(fields,0);
		for (int i = 0; i < ls.size(); i++) {
			ls.get(i).put("check", false);
		}
		setAdapter(ls);
	}
	public void setAdapter(List<Map<String, Object>> lis) {
		// A new adapter is built over the given list instead of notifying the old one, so the list
		// redraws from the current "check" values.
		ck_adapter = new Check_Chose_Adapter(this, lis);
		list.setAdapter(ck_adapter);
	}
	@Override
	public void onClick(View v) {
		Intent i ;
		int i2 ;
		int num = 0 ;
		switch (v.getId()) {
		case R.id.back:
			i = new Intent(this,MainActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// With 5 rows where rows 1 and 3 are ticked, ls2 ends with two maps, each holding only
			// "id".
			ls2 = new ArrayList<Map<String, Object>>();
			for(int j = 0;j<ls.size();j++){
				 HashMap<String,Object> map = new HashMap<String,Object>();
				 if((Boolean)ls.get(j).get("check")){
					map.put("id", ls.get(j).get("id"));
					ls2.add(map);
				}
			}
			ok.setText("确认(0)");
			dm.Update_HPtype_back(ls2);
			// Reloads with the unfiltered query, not the search text, and clears every tick so the
			// label reset above stays true.
			ls = dm.Gethp(fields,0);
			for (i2 = 0; i2 < ls.size(); i2++) {
				ls.get(i2).put("check", false);
			}
			setAdapter(ls);
			break;
		case R.id.helper:
			final AlertDialog.Builder builder = new AlertDialog.Builder(HP_back.this);
			builder.setTitle("帮助");
			builder.setMessage("1.“新增货品”是指在本机上添加的货品和从文件导入的货品（非示例仓库管理系统导出的文件）。\n2.如果一个“新增货品”从本机导出，系统则标记该货品为非“新增货品”，本功能可以把货品标记回“新增货品”。\n3.“新增货品”可以在导出货品界面筛选显示。");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 builder.create().dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.all:
			// After this every row is ticked, so the count below always equals ls.size().
			for (i2 = 0; i2 < ls.size(); i2++) {
				ls.get(i2).put("check", true);
			}
			for (i2 = 0; i2 < ls.size(); i2++) {
				if((Boolean)ls.get(i2).get("check")){
					num++ ;
				}
			}
			ok.setText("确认("+String.valueOf(num)+")");
			setAdapter(ls);
			break;
		case R.id.no_all:
			// Inverts each tick instead of clearing them: with 3 of 10 ticked, 7 end up ticked and
			// the label shows 7.
			for (i2 = 0; i2 < ls.size(); i2++) {
				if((Boolean)ls.get(i2).get("check")){
					ls.get(i2).put("check", false);
				}else{
					ls.get(i2).put("check", true);
				}
			}
			for (i2 = 0; i2 < ls.size(); i2++) {
				if((Boolean)ls.get(i2).get("check")){
					num++ ;
				}
			}
			ok.setText("确认("+String.valueOf(num)+")");
			setAdapter(ls);
			break;
		default:
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit re-queries and rebuilds the rows with all ticks cleared, so earlier
		// selections are dropped and the count restarts at 0.
		ls = dm.queryList_type(fields, text.getText().toString(),0);
		for (int i = 0; i < ls.size(); i++) {
			ls.get(i).put("check", false);
		}
		setAdapter(ls);
		ok.setText("确认(0)");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int num = 0 ;
		// Toggles the box in the tapped row and copies its state into the row map at the same
		// position, so the recount and the OK handler see it; if the row has no such box, only the
		// recount runs.
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck);
		if (cb != null) {
			cb.toggle();
			ls.get(position).put("check", cb.isChecked());
		}
		for (int i = 0; i < ls.size(); i++) {
			if((Boolean)ls.get(i).get("check")){
				num++ ;
			}
		}
		ok.setText("确认("+String.valueOf(num)+")");
	}
	private View.OnTouchListener edittouch = new View.OnTouchListener() {
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Clears the hint on the first touch; returning false lets the EditText still take
			// focus and place the cursor.
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				text.setHint("");
			}
			return false;
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens MainActivity and finishes, the same as the on-screen back button, and
		// the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new  Intent(this,MainActivity.class);
			startActivity(i);
			finish();
		}
		// 如果返回true，则此方法终止事件向下传递，也就是说事件终止于此。
		return super.onKeyDown(keyCode, event);
	}
}
