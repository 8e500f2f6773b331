/*
 * Lets the user pick a trading partner from a searchable list and returns the choice to the form
 * that opened this screen. The static from is set before this screen starts and decides whether
 * Add_DJ (0) or Alter_DJ (1) is restarted. Every exit restarts that form with the extra save=1 and
 * finishes this one. Rows come from dm_op: unfiltered in init, then filtered again on each
 * keystroke. Only dwName is shown.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseOperateMethod;

import java.util.List;
import java.util.Map;

public class DW_chose extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
TextWatcher{
	ListView list;
	EditText listtext;
	ImageButton back;
	ImageButton create;
	Button scan;
	TextView title;
	/**
	 * Static, so the caller must set it before this activity is launched; each exit path reads it.
	 */
	public static int from;
	
	
	List<Map<String, Object>> ls;
	SimpleAdapter listItemAdapter;
	
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(DW_chose.this);
	/**
	 * Column names passed to both query calls; dwName is also the map key that the adapter and the
	 * item click read.
	 */
	String columns[]={"dwName",
			"addr",
			"fax",
			"yb",
			"net",
			"lxr",
			"phone",
			"tel",
			"qq",
			"email",
			"bz",
			"dwtype"
			};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpinfo_list);
		initControl();
		init();
	}
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		create=(ImageButton)findViewById(R.id.pref);
		listtext=(EditText)findViewById(R.id.listtext);
		list=(ListView)findViewById(R.id.hplist);
		title=(TextView)findViewById(R.id.title);
		scan=(Button)findViewById(R.id.search);
		title.setText("往来单位");
		listtext.setHint("输入公司名称关键词查询");
		scan.setVisibility(View.GONE);
		back.setOnClickListener(this);
		create.setOnClickListener(this);
		listtext.addTextChangedListener(this);
		list.setOnItemClickListener(this);
	}
	public void init(){
		ls=dm_op.Gt_cp(0,columns);
		setAdapter();
	}
	/**
	 * Builds a new adapter over the current ls each time, because every query replaces ls rather
	 * than changing it in place.
	 */
	public void setAdapter(){
		listItemAdapter = new SimpleAdapter( this ,
				ls,
				R.layout.lbchoseitem,
	               new String[] { "dwName"},
	               new int[] {R.id.lbitem}
			);
		list.setAdapter(listItemAdapter);
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.back:
			switch(from){
			case 0:
				intent.setClass(DW_chose.this, Add_DJ.class);
				break;
			case 1:
				intent.setClass(DW_chose.this, Alter_DJ.class);
				break;
			}
			intent.putExtra("save", 1);
			startActivity(intent);
			finish();
        	break;
		case R.id.pref:
			intent.setClass(DW_chose.this, Add_DW.class);
			startActivity(intent);
			finish();
			break;
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent();
			switch(from){
			case 0:
				i.setClass(DW_chose.this, Add_DJ.class);
				break;
			case 1:
				i.setClass(DW_chose.this, Alter_DJ.class);
				break;
			}
			i.putExtra("save", 1);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
		Intent intent=new Intent();
		switch (from) {
		case 0:
			intent.setClass(DW_chose.this, Add_DJ.class);
			break;
		case 1:
			intent.setClass(DW_chose.this, Alter_DJ.class);
			break;
		}
		intent.putExtra("save", 1);
		// position indexes ls, the same list the adapter shows, so the tapped row's name is
		// returned as the extra dw.
		intent.putExtra("dw", (String) ls.get(position).get("dwName"));
		startActivity(intent);
		finish();
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change re-runs the query with the whole field text, so clearing the field
		// reloads the list with an empty keyword.
		ls=dm_op.queryList_CP(0,columns,listtext.getText().toString());
		setAdapter();
	}
}
