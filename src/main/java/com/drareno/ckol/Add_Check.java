/*
 * Lists the items of the check document identified by Check_chose.djid, split into a not-checked
 * list and a checked list that two tab buttons switch between. Both lists are loaded once in init,
 * and the shared flag records which one the ListView currently shows. Tapping a row opens Check_op
 * with that row's data, picking the row from whichever list the flag selects. Every navigation
 * path starts another activity and finishes this one.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.dialog.Checked_Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  Add_Check extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ImageButton back;
	Button ok, notcheck, checked, fromhp, fromfile;
	TextView text;

	/**
	 * False means the not-checked list ls is shown and true means the checked list ls2;
	 * onItemClick relies on this to index the same list the adapter displays.
	 */
	boolean flag = false;

	ListView list;
	List<Map<String, Object>> ls, ls2, ls3;
	SimpleAdapter listItemAdapter;

	// 为Map定义KEY值
	String[] adapterKeys = new String[] { "hpmc", "hpbm", "ggxh", "CurrKC" };
	String[] checkedKeys = new String[] { "hpmc", "hpbm", "ggxh", "bzkc", "msl" };

	/**
	 * Both column sets start with a.id so every row map carries an "id" value for onItemClick; the
	 * checked set adds b.bzkc and b.msl, which are forwarded as extras.
	 */
	String[] notCheckedColumns = new String[] { "a.id", "a.hpmc", "a.hpbm",
			"a.ggxh", "a.CurrKC" };
	String[] checkedColumns = new String[] { "a.id", "a.hpmc", "a.hpbm",
			"a.ggxh", "a.CurrKC", "b.bzkc", "b.msl" };

	DataBaseCheckMethod dbCheck = new DataBaseCheckMethod(this);
	DataBaseMethod db = new DataBaseMethod(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_check);
		initControl();

		init();
	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		notcheck = (Button) findViewById(R.id.notcheck);
		checked = (Button) findViewById(R.id.checked);
		fromhp = (Button) findViewById(R.id.fromhp);
		fromfile = (Button) findViewById(R.id.fromfile);
		text = (TextView) findViewById(R.id.text);

		list = (ListView) findViewById(R.id.list);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		checked.setOnClickListener(this);
		notcheck.setOnClickListener(this);
		fromhp.setOnClickListener(this);
		fromfile.setOnClickListener(this);
		list.setOnItemClickListener(this);

		// The ok button stays hidden, although it still has a click listener.
		ok.setVisibility(View.INVISIBLE);
	}

	public void init() {

		ls = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		// The query results replace the empty ArrayLists created just above; the last argument
		// differs between the two queries, "4" for ls and "0" for ls2.
		ls = dbCheck.Gt_CheckList_details(notCheckedColumns, Check_chose.djid,"4");
		ls2 = dbCheck.Gt_CheckList_details(checkedColumns, Check_chose.djid,"0");

		// Only onCreate calls init, with flag still at its default false, so the not-checked tab
		// is what the screen opens on.
		if (!flag) {
			notcheck.setBackgroundResource(R.color.blue);
			checked.setBackgroundResource(R.color.white);
			// An empty list is swapped for the text view, so the user sees it instead of a blank
			// ListView.
			if (ls.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			setAdapter(ls);
		} else {
			checked.setBackgroundResource(R.color.blue);
			notcheck.setBackgroundResource(R.color.white);
			if (ls2.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			setAdapter(ls2);
		}

	}

	/**
	 * Keys and view ids pair by position, so "hpmc" fills itemname, "hpbm" itemcode, "ggxh" itemgg
	 * and "CurrKC" itemnum.
	 */
	public void setAdapter(List<Map<String, Object>> list) {
		listItemAdapter = new SimpleAdapter(this, list, R.layout.listitem2,
				adapterKeys, new int[] { R.id.itemname, R.id.itemcode,
						R.id.itemgg, R.id.itemnum });
		this.list.setAdapter(listItemAdapter);
	}

	public void setAdapter_checked(List<Map<String, Object>> list) {
		Checked_Adapter cked_adapter = new Checked_Adapter(this, list);
		this.list.setAdapter(cked_adapter);
	}

	@Override
	public void onClick(View v) {
		// A single Intent is shared by all branches; the two tab cases never start it.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:
			i.setClass(this, Check_DJ.class);
			i.putExtra("save", 1);
			startActivity(i);
			this.finish();
			break;

		case R.id.fromhp:
			i.setClass(this, Check_chose.class);
			startActivity(i);
			this.finish();
			break;
		case R.id.fromfile:
			i.setClass(this, Import_file.class);
			i.putExtra("from", 1);
			startActivity(i);
			this.finish();
			break;

		case R.id.notcheck:
			notcheck.setBackgroundResource(R.color.blue);
			checked.setBackgroundResource(R.color.white);
			flag = false;
			if (ls.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			setAdapter(ls);
			break;
		case R.id.checked:
			checked.setBackgroundResource(R.color.blue);
			notcheck.setBackgroundResource(R.color.white);
			flag = true;
			if (ls2.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
			}
			// The checked tab renders through Checked_Adapter rather than the SimpleAdapter used
			// by the other tab.
			setAdapter_checked(ls2);
			
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same route as the back button, returning to Check_DJ with
		// "save" set to 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(this, Check_DJ.class);
			i.putExtra("save", 1);
			startActivity(i);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent i = new Intent();
		// The extras differ by tab: not-checked rows send "position", while checked rows send
		// "pos" plus "msl" and "before_num" taken from the bzkc column. The String casts require
		// the query to store these values as strings.
		if (!flag) {
			i.setClass(this, Check_op.class);
			i.putExtra("hpid", (String) ls.get(position).get("id"));
			i.putExtra("position", position);
		} else {
			i.setClass(this, Check_op.class);
			i.putExtra("hpid", (String) ls2.get(position).get("id"));
			i.putExtra("pos", position);
			i.putExtra("msl", (String) ls2.get(position).get("msl"));
			i.putExtra("before_num", (String) ls2.get(position).get("bzkc"));
		}
		startActivity(i);
		this.finish();
	}

}
