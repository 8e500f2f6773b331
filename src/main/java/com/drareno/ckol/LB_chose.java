/*
 * Lets the user walk the category tree one level at a time, add a child category at the current
 * level, and confirm the category shown. Each navigation step sets index, lbid and lbs together
 * and then calls setList. setList rebuilds ls from tb_hplbTree and rebinds the list, so click
 * positions and the add step's duplicate and numbering checks always use the rows on screen. OK
 * and Back both start the next screen with explicit extras and finish this one.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.helper.CheckEditWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Category (类别) browser over tb_hplbTree, one level at a time. sindex has 2 characters per level,
 * so the children of sindex S are the rows of length len(S)+2 starting with S; lbs is the
 * parent's lbs + "\" + name, as LAN_LoadFragment builds it on import.
 * "from" 0: the chosen category goes back to Add; "from" 1: its goods open in HpInfo_List.
 */
public class LB_chose extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ImageButton back, addlb, up;
	Button ok, add;
	TextView lbtext;
	EditText lbed;
	LinearLayout addlayout;
	ListView lblist;
	int from;
	/** The category shown: "" sindex, "-1" id and "" lbs stand for the top level. */
	String index = "", lbid = "-1", lbs = "";
	/**
	 * One map per child of the current category, with keys id, name, sindex and lbs. setList
	 * replaces it, and onItemClick reads it by list position, so it must stay in step with the
	 * adapter.
	 */
	List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
	/**
	 * Used to insert categories and to look up the parent row when moving up.
	 */
	DataBaseMethod dm = new DataBaseMethod(this);
	CheckEditWatcher cked = new CheckEditWatcher();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lb_chose);
		// A missing extra counts as 0, so the screen then behaves as if opened from Add.
		from = getIntent().getIntExtra("from", 0);
		back = (ImageButton) findViewById(R.id.back);
		addlb = (ImageButton) findViewById(R.id.addlb);
		up = (ImageButton) findViewById(R.id.up);
		ok = (Button) findViewById(R.id.ok);
		add = (Button) findViewById(R.id.add);
		lbtext = (TextView) findViewById(R.id.lbtext);
		lbed = (EditText) findViewById(R.id.lbed);
		addlayout = (LinearLayout) findViewById(R.id.addlayout);
		lblist = (ListView) findViewById(R.id.lblist);
		back.setOnClickListener(this);
		addlb.setOnClickListener(this);
		up.setOnClickListener(this);
		ok.setOnClickListener(this);
		add.setOnClickListener(this);
		lblist.setOnItemClickListener(this);
		lbed.addTextChangedListener(cked);
		// The first load shows the top level, because index starts as "".
		setList();
	}

	/**
	 * Loads the children of the current category and shows its path.
	 */
	public void setList() {
		ls = new ArrayList<Map<String, Object>>();
		// Opens its own connection to the same database file the helpers use and closes it once
		// the cursor has been read.
		DataBaseImport data = new DataBaseImport(this, "strorage_moblie_ol.db", null, 1);
		SQLiteDatabase db = data.getReadableDatabase();
		// The same index is bound three times. For index "01", only rows whose sindex is 4
		// characters long and starts with "01" are returned, such as "0103". For "",
		// substr(sindex,1,0) is "", so every 2-character top-level row matches.
		Cursor c = db.rawQuery("select id,name,sindex,lbs from tb_hplbTree"
				+ " where length(sindex)=length(?)+2 and substr(sindex,1,length(?))=? order by sindex",
				new String[] { index, index, index });
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", c.getString(0));
			map.put("name", c.getString(1));
			map.put("sindex", c.getString(2));
			map.put("lbs", c.getString(3));
			ls.add(map);
		}
		c.close();
		db.close();
		lblist.setAdapter(new SimpleAdapter(this, ls, R.layout.lbchoseitem,
				new String[] { "name" }, new int[] { R.id.lbitem }));
		// The top level has no stored path, so it shows a fixed caption instead.
		lbtext.setText(index.equals("") ? "全部类别" : lbs);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click both descends and selects: the clicked row becomes the current category, and OK
		// confirms whatever level is shown.
		index = (String) ls.get(position).get("sindex");
		lbid = (String) ls.get(position).get("id");
		lbs = (String) ls.get(position).get("lbs");
		setList();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.addlb:
			if (addlayout.getVisibility() == View.VISIBLE)
				addlayout.setVisibility(View.GONE);
			else
				addlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.add:
			String name = lbed.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(this, "类别名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The new sindex is the current one plus the next free 2-digit number.
			int max = 0;
			for (int j = 0; j < ls.size(); j++) {
				// Names are compared only with siblings at this level, so the same name may appear
				// under another parent.
				if (name.equals(ls.get(j).get("name"))) {
					Toast.makeText(this, "该类别已存在", Toast.LENGTH_SHORT).show();
					return;
				}
				String s = (String) ls.get(j).get("sindex");
				max = Math.max(max, Integer.parseInt(s.substring(s.length() - 2)));
			}
			// lev is the current depth plus one; for index "01", lev is 2. A top-level row gets
			// PID "0" and a path of just its name; any other row gets the current id and the
			// current path plus a backslash and the name.
			dm.insertLB(name, index.length() / 2 + 1, index.equals("") ? "0" : lbid, max + 1,
					index + String.format("%02d", max + 1),
					index.equals("") ? name : lbs + "\\" + name);
			// Clears and hides the entry box, then reloads so the new row appears in ls.
			lbed.setText("");
			addlayout.setVisibility(View.GONE);
			setList();
			break;
		case R.id.up:
			if (index.equals("")) {
				break;
			}
			// Drops the last level, so "0103" becomes "01". lbid and lbs fall back to the
			// top-level values until the parent row is found.
			index = index.substring(0, index.length() - 2);
			lbid = "-1";
			lbs = "";
			List<Map<String, Object>> p = dm.GetLB_index(index);
			// If no row has the parent sindex, the screen keeps "-1" and "" while showing that
			// level's children.
			if (!index.equals("") && p.size() > 0) {
				lbid = (String) p.get(0).get("id");
				lbs = (String) p.get(0).get("lbs");
			}
			setList();
			break;
		case R.id.ok:
			// An empty index means nothing below the top level has been chosen.
			if (index.equals("")) {
				Toast.makeText(this, "请选择类别", Toast.LENGTH_SHORT).show();
				break;
			}
			// from 1 passes the sindex and path to HpInfo_List. Any other value sends the path, id
			// and sindex back to Add, tagged with lb_flag "lb_chose".
			if (from == 1) {
				i.setClass(this, HpInfo_List.class);
				i.putExtra("list", 3);
				i.putExtra("index", index);
				i.putExtra("lbs", lbs);
			} else {
				i.setClass(this, Add.class);
				i.putExtra("lb_flag", "lb_chose");
				i.putExtra("lbs", lbs);
				i.putExtra("lbid", lbid);
				i.putExtra("index", index);
			}
			// Finishing means Add or HpInfo_List starts fresh from these extras instead of
			// returning through the back stack.
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * Back without a choice: Add (from 0) restores its saved form; from 1 goes to the goods tab.
	 */
	public void goBack() {
		Intent i = new Intent();
		if (from == 0) {
			i.setClass(this, Add.class);
			i.putExtra("lb_flag", "back");
		} else {
			i.setClass(this, MainActivity.class);
		}
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes through goBack, which starts the next screen and finishes this one
		// before super's handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
