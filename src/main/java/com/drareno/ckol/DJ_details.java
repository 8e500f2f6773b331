/*
 * Shows and edits the item rows of the document held in the static Add_DJ.ls. init adds the name,
 * code and spec fetched by Gethp for each row's id, and copies the quantities. The static op picks
 * the inbound (1) or outbound (2) row layout. The del button switches between view mode and a
 * checkbox mode, in which ok removes the checked rows from Add_DJ.ls itself. In view mode, tapping
 * a row sets Ruku_op.id and opens Ruku_op; back and the back key reopen Add_DJ with extra "save"
 * set to 1.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.DJ_details_del_Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DJ_details extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ImageButton back, del;
	Button add, ok, all, no_all;
	TextView title;
	ListView list;
	/**
	 * True is view mode and false is select-for-delete mode; del flips it, and onItemClick
	 * branches on it.
	 */
	private boolean flag = true;

	LinearLayout butlayout;
	SimpleAdapter listItemAdapter;
	DataBaseMethod dm = new DataBaseMethod(this);
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);

	List<Map<String, Object>> ls, ls2;

	/**
	 * Public and static, so it outlives instances. 1 picks the ruku layout, 2 the chuku layout;
	 * any other value leaves the list without an adapter after init.
	 */
	public static int op = 1;

	String movedColumns[] = { "hpid", "bzkc", "msl" }, hpColumns[] = { "hpmc", "hpbm",
			"ggxh" }, listKeys[] = { "hpmc", "hpbm", "ggxh", "bzkc", "msl" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dw_chose);
		initControl();
		init();

	}

	public void initControl() {

		back = (ImageButton) findViewById(R.id.back);
		add = (Button) findViewById(R.id.add);
		del = (ImageButton) findViewById(R.id.del);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		butlayout = (LinearLayout) findViewById(R.id.butlayout);

		add.setVisibility(View.GONE);
		del.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("单据详情");
		list = (ListView) findViewById(R.id.dwlist);

		back.setOnClickListener(this);
		del.setOnClickListener(this);
		list.setOnItemClickListener(this);

		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);

	}

	public void init() {
		ls = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		// ls becomes the same list object as Add_DJ.ls, so the puts below change the shared rows.
		ls = Add_DJ.ls;

		for (int j = 0; j < ls.size(); j++) {
			// Only the first row returned is used; an empty result makes get(0) throw
			// IndexOutOfBoundsException.
			ls2 = dm.Gethp(hpColumns, (String) ls.get(j).get("id"));
			ls.get(j).put("hpmc", ls2.get(0).get("hpmc"));
			ls.get(j).put("hpbm", ls2.get(0).get("hpbm"));
			ls.get(j).put("ggxh", ls2.get(0).get("ggxh"));
			// msl and bzkc copy num and before_num under the names listed in movedColumns and
			// listKeys.
			ls.get(j).put("msl", ls.get(j).get("num"));
			ls.get(j).put("bzkc", ls.get(j).get("before_num"));
		}
		if (op == 1) {
			setAdapter_ruku();
		} else if (op == 2) {
			setAdapter_chuku();
		}

	}

	/**
	 * The two layout methods bind the same keys to the same view ids and differ only in the row
	 * layout.
	 */
	public void setAdapter_ruku() {

		listItemAdapter = new SimpleAdapter(
				this,
				ls,
				R.layout.djdetailsitem_ruku,
				new String[] { "hpmc", "hpbm", "ggxh", "before_num", "num" },
				new int[] { R.id.itemname, R.id.itemcode, R.id.itemgg,
						R.id.itemnum, R.id.itemmsl });
		list.setAdapter(listItemAdapter);
	}

	public void setAdapter_chuku() {

		listItemAdapter = new SimpleAdapter(
				this,
				ls,
				R.layout.djdetailsitem_chuku,
				new String[] { "hpmc", "hpbm", "ggxh", "before_num", "num" },
				new int[] { R.id.itemname, R.id.itemcode, R.id.itemgg,
						R.id.itemnum, R.id.itemmsl });
		list.setAdapter(listItemAdapter);
	}

	public void setAdapter_del() {
		DJ_details_del_Adapter cked_adapter = new DJ_details_del_Adapter(this,
				ls, op);
		list.setAdapter(cked_adapter);
	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();

		switch (v.getId()) {

		case R.id.back:

			i.setClass(this, Add_DJ.class);
			i.putExtra("save", 1);
			startActivity(i);
			finish();

			break;

		case R.id.ok:

			// ls and Add_DJ.ls are the same object, so removing from one shifts the other; j--
			// keeps the shifted row from being skipped.
			for (int j = 0; j < ls.size(); j++) {

				if ((Boolean) ls.get(j).get("check")) {
					Add_DJ.ls.remove(j);
					j--;
				}
			}
			ls = Add_DJ.ls;
			ok.setText("删除(0)");
			setAdapter_del();

			break;
		case R.id.all:

			for (int j = 0; j < ls.size(); j++) {
				ls.get(j).put("check", true);
			}

			ok.setText("删除(" + String.valueOf(ls.size()) + ")");
			setAdapter_del();
			break;
		case R.id.no_all:

			// g counts only rows that change from unchecked to checked, which is the new number of
			// checked rows.
			int g = 0;

			for (int j = 0; j < ls.size(); j++) {

				if ((Boolean) ls.get(j).get("check")) {
					ls.get(j).put("check", false);
				} else {
					ls.get(j).put("check", true);

					g++;
				}
			}

			ok.setText("删除(" + String.valueOf(g) + ")");

			setAdapter_del();
			break;

		case R.id.del:

			// Entering delete mode sets every flag to false so the Boolean casts always find a
			// value; leaving it redraws with the layout chosen by op.
			if (flag == true) {
				flag = false;
				for (int j = 0; j < ls.size(); j++) {
					ls.get(j).put("check", false);
				}
				butlayout.setVisibility(View.VISIBLE);
				setAdapter_del();
			} else {
				flag = true;
				butlayout.setVisibility(View.GONE);
				switch (op) {
				case 1:
					setAdapter_ruku();
					break;
				case 2:
					setAdapter_chuku();
					break;

				}
			}

			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int num = 0;
		// In delete mode a tap toggles and counts; in view mode it passes the row id through the
		// static Ruku_op.id before starting that screen.
		if (!flag) {

			CheckBox cb = (CheckBox) arg1
					.findViewById(R.id.ck);

			if (cb != null) {
				cb.toggle();
				ls.get(arg2).put("check", cb.isChecked());

			}

			for (int i = 0; i < ls.size(); i++) {
				if ((Boolean) ls.get(i).get("check")) {
					num++;
				}
			}

			ok.setText("删除(" + String.valueOf(num) + ")");

		} else {

			Intent i = new Intent();

			i.setClass(this, Ruku_op.class);
			Ruku_op.id = (String) ls.get(arg2).get("id");
			startActivity(i);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key repeats the back button: it reopens Add_DJ with save=1, then still passes
		// the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();

			i.setClass(this, Add_DJ.class);
			i.putExtra("save", 1);
			startActivity(i);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
