/*
 * An Android screen that lists goods rows from the local database, choosing the query by the
 * "list" extra (all goods, low stock, overstock, or one category), and re-runs that query as the
 * user types in the search box. The delete icon switches the list to a checkbox adapter where rows
 * are selected. Confirming starts a worker thread that, in one SQLite transaction, removes each
 * checked good's movement detail rows, adjusts or deletes their movement documents, and calls
 * del_hp. The worker then posts to a Handler that reloads the list. The shared `ls` list of row
 * maps backs both adapters and carries each row's "check" flag.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.Check_Chose_Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HpInfo_List extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Mode from the "list" extra: 0 all goods, 1 low stock, 2 overstock, 3 one category; being
	 * static it is shared by every instance of this screen.
	 */
	private static int op;
	ImageButton back;
	ImageButton pref;
	Button search;
	Button ok;
	Button all;
	Button no_all;
	LinearLayout butlayout;
	ImageButton del;
	EditText listtext;
	ListView list;
	TextView title;
	SimpleAdapter listItemAdapter;
	DataBaseOperateMethod dm_op=new DataBaseOperateMethod(this);
	
	DataBaseMethod dm;
	List<Map<String, Object>> ls;
	/**
	 * Map keys shown by the plain adapter, matched in order to the four TextViews of listitem.
	 */
	String listColumns[] = { "hpmc", "hpbm", "ggxh", "CurrKC" };
	String hpColumns[]={"id","hpmc","hpbm","hptm","ggxh","CurrKC"};
	/**
	 * Detail-row columns read by del_in_TB: the row id, owning document id "mid", azkc, msl and
	 * zj.
	 */
	String hpdColumns[]={"hpd_id","mid","azkc","msl","dj","zj"};
	String movemColumns[]={"mType","hpDetails"};
	String bar;
	/**
	 * index and lbs are only used in mode 3 (lbs becomes the title) and are forwarded to the
	 * detail screen so it can return to the same list.
	 */
	String index="";
	String lbs="";
	ProgressDialog pro_dialog;
	Thread mthread;
	/**
	 * True is browse mode (plain adapter, taps open details); false is selection mode (checkbox
	 * adapter, button bar shown).
	 */
	private boolean flag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Controls must be bound before init, which sets the title and visibilities, and init must
		// fill `ls` before setAdapter binds it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpinfo_list);
		intiControl();
		Intent intent = getIntent();
		op = intent.getIntExtra("list", 0);
		bar=intent.getStringExtra("bar");
		index=intent.getStringExtra("index");
		lbs=intent.getStringExtra("lbs");
		init();
		setAdapter();

	}

	public void intiControl() {
		back = (ImageButton) findViewById(R.id.back);
		pref = (ImageButton) findViewById(R.id.pref);
		search = (Button) findViewById(R.id.search);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		butlayout = (LinearLayout) findViewById(R.id.butlayout);
		del = (ImageButton) findViewById(R.id.del);
		listtext = (EditText) findViewById(R.id.listtext);
		list = (ListView) findViewById(R.id.hplist);
		title=(TextView)findViewById(R.id.title);
		pref.setVisibility(View.GONE);
		del.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		del.setOnClickListener(this);
		back.setOnClickListener(this);
		pref.setOnClickListener(this);
		search.setOnClickListener(this);
		list.setOnItemClickListener(this);
		listtext.setOnTouchListener(edittouch);
		listtext.addTextChangedListener(this);

	}

	/**
	 * An unknown op leaves `ls` as the empty list made here.
	 */
	public void init() {
		dm = new DataBaseMethod(this);
		ls = new ArrayList<Map<String, Object>>();
		switch (op) {
		case 0:
			ls = dm.Gethp(hpColumns);
			break;
		case 1:
			title.setText("库存不足");
			del.setVisibility(View.GONE);
			pref.setVisibility(View.INVISIBLE);
			ls=dm.GethpInfo_XX(hpColumns);
			break;
		case 2:
			title.setText("库存过多");
			del.setVisibility(View.GONE);
			pref.setVisibility(View.INVISIBLE);
			ls=dm.GethpInfo_SX(hpColumns);
			break;
		case 3:
			title.setText(lbs);
			del.setVisibility(View.GONE);
			pref.setVisibility(View.INVISIBLE);
			ls = dm.Gethp_Index(hpColumns,index);
			break;
		default:
			break;
		}
		// The TextWatcher is already registered, so setting a scanned code fires onTextChanged and
		// replaces `ls` with the filtered result before setAdapter runs.
		if(bar!=null){
			listtext.setText(bar);
		}
	}

	public void setAdapter() {
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.listitem,
				listColumns, new int[] { R.id.itemname, R.id.itemcode,
						R.id.itemgg, R.id.itemnum });
		list.setAdapter(listItemAdapter);
	}
	/**
	 * Used in selection mode; every row must carry a Boolean "check" entry because other code
	 * casts it without a null check.
	 */
	public void setAdapter(List<Map<String,Object>> lis) {
		Check_Chose_Adapter ck_adapter=new Check_Chose_Adapter(this, lis);
		list.setAdapter(ck_adapter);
	}
	/**
	 * Clears the hint on touch and returns false so normal focus and cursor handling still happen.
	 */
	private View.OnTouchListener edittouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listtext.setHint("");
			}
			return false;
		}

	};
	/**
	 * Receives the worker's result: what 1 after a commit, 2 after a rollback. Both reload `ls`
	 * with the current search text and clear every check.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 1:
				ls=dm.queryList(hpColumns, listtext.getText().toString());
				if(ls.size()!=0){
					for(int j=0;j<ls.size();j++){
						ls.get(j).put("check", false);
					}
					setAdapter(ls);
					ok.setText("确认(0)");
				}
				else{
					setAdapter(ls);
					// With no rows left, the button bar is hidden.
					butlayout.setVisibility(View.GONE);
				}
				pro_dialog.dismiss();
				break;
			case 2:
				ls=dm.queryList(hpColumns, listtext.getText().toString());
				if(ls.size()!=0){
					for(int j=0;j<ls.size();j++){
						ls.get(j).put("check", false);
					}
					setAdapter(ls);
					ok.setText("确认(0)");
				}
				else{
					setAdapter(ls);
					butlayout.setVisibility(View.GONE);
				}
				// Shown after the transaction was rolled back, so nothing was deleted.
				Toast.makeText(HpInfo_List.this, "数据异常", Toast.LENGTH_SHORT).show();
				pro_dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Joins three fields with "A": (3, 1.5f, 0.0f) gives "3A1.5A0.0"; the int overload (3, 1, 0)
	 * gives "3A1A0".
	 */
	public String make_detail(int num, float profit,float lose) {
		return String.valueOf(num) + "A" + String.valueOf(profit)+"A"
				+ String.valueOf(lose);
	}
	public String make_detail(int num,int profit,int lose) {
		return String.valueOf(num) + "A" + String.valueOf(profit)+"A"
				+ String.valueOf(lose);
	}
	// Removes the goods' movement detail rows and updates the "A"-separated summary of each affected document
	public void del_in_TB(String hpid,SQLiteDatabase db){
		String[] ss;
		int num,type,profit,lose;
		float msl,azkc,zj,total;
		// One row for each movement line that used this good.
		List<Map<String,Object>> lis=dm_op.search_by_hpid(hpdColumns, hpid, db);
		List<Map<String,Object>> lis2;
		for(int i=0;i<lis.size();i++){
			String mvd_id=(String)lis.get(i).get("hpd_id");
			String djid=(String)lis.get(i).get("mid");
			msl=Float.parseFloat((String)lis.get(i).get("msl"));
			azkc=Float.parseFloat((String)lis.get(i).get("azkc"));
			String szj=(String)lis.get(i).get("zj");
			if(szj==null||szj.equals("")){
				szj="0";
			}
			// Reads the owning document's header; only the first returned row is used.
			lis2=dm_op.Gt_Movem(djid, movemColumns, db);
			String detail=(String)lis2.get(0).get("hpDetails");
			type=Integer.parseInt((String)lis2.get(0).get("mType"));
			// Type 0 summaries are integers "count A profit A lose". A line with azkc above msl is
			// taken off lose, below msl off profit: "3A1A2" with azkc 10, msl 8 becomes "2A1A1".
			if(type==0){
				ss=detail.split("A");
				num=Integer.parseInt(ss[0]);
				profit=Integer.parseInt(ss[1]);
				lose=Integer.parseInt(ss[2]);
				// Removing the last line deletes the whole document instead of leaving a count of
				// zero.
				if(num==1){
					dm_op.Del_Movem(djid, db);
				}else{
					if(azkc-msl>0){
						dm_op.Update_MoveM(make_detail(num-1, profit, lose-1), djid, db);
					}else if(azkc-msl<0){
						dm_op.Update_MoveM(make_detail(num-1, profit-1, lose), djid, db);
					}else{
						dm_op.Update_MoveM(make_detail(num-1, profit, lose), djid, db);
					}
				}
				dm_op.Del_Moved_id(mvd_id, db);
			}else{
				// Other types hold float "count A total", optionally "A amount". With
				// "3A20.0A100.0", msl 5 and zj "40", the result is "2A15.0A60.0"; an empty zj
				// counts as 0.
				ss=detail.split("A");
				num=Integer.parseInt(ss[0]);
				total=Float.parseFloat(ss[1]);
				if(num==1){
					dm_op.Del_Movem(djid, db);
				}else{
					if(ss.length>2){
						zj=Float.parseFloat(ss[2]);
						dm_op.Update_MoveM(make_detail(num-1, total-msl, zj-Float.parseFloat(szj)), djid, db);
					}else{
						// A two-field summary gains a zero third field: "2A15.0" with msl 5
						// becomes "1A10.0A0.0".
						dm_op.Update_MoveM(make_detail(num-1, total-msl, 0), djid, db);
					}
				}
				dm_op.Del_Moved_id(mvd_id, db);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int j;
		int num=0;
		Intent i=new Intent();
		switch (v.getId()) {
		case R.id.back:
			// In category mode, back returns to the category chooser with from=1; otherwise it
			// goes to the main screen.
			if(op==3){
				i.setClass(this, LB_chose.class);
				i.putExtra("from", 1);
			}else{
			i.setClass(this, MainActivity.class);
			}
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("如果货品被删除，该货品的出入库记录同时会被删除，确认删除？");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
							// Stays up until the Handler dismisses it.
							pro_dialog = ProgressDialog.show(HpInfo_List.this, "删除货品...", "正在删除。。。。请稍候！");
							mthread = new Thread(new Runnable() {
								@Override
								public void run() {
									Looper.prepare();
									Message msg = new Message();
									// The worker opens its own writable connection, and every
									// deletion in this pass goes through it.
									DataBaseImport data = new DataBaseImport(
											HpInfo_List.this,
											"strorage_moblie_ol.db", null, 1);
									SQLiteDatabase db = data
											.getWritableDatabase();
									// An exception from any row skips setTransactionSuccessful, so
									// endTransaction rolls back every row's deletions and the
									// message becomes 2.
									db.beginTransaction();
									try {
										for (int j = 0; j < ls.size(); j++) {
											if ((Boolean) ls.get(j)
													.get("check")) {
												del_in_TB((String) ls.get(j).get("id"),db);
												dm.del_hp((String) ls.get(j).get(
														"id"),db);
											}
										}
										msg.what=1;
										db.setTransactionSuccessful();
									}
									catch (Exception e) {
										msg.what=2;
									} finally {
										db.endTransaction();
									}
									db.close();
									// The result goes to mHandler so list and dialog updates run
									// on the main thread.
									msg.setTarget(mHandler);
									mHandler.sendMessage(msg);
								}
							});
							mthread.start();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.all:
			// Checks every row, so the count shown equals the row count.
			for (j = 0; j < ls.size(); j++) {
				ls.get(j).put("check", true);
			}
			for (j = 0; j < ls.size(); j++) {
				if ((Boolean) ls.get(j).get("check")) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num)+ ")");
			setAdapter(ls);
			break;
		case R.id.no_all:
			// Inverts each row's flag rather than clearing all: 2 of 5 checked becomes 3 of 5.
			for (j = 0; j < ls.size(); j++) {
				if ((Boolean) ls.get(j).get("check")) {
					ls.get(j).put("check", false);
				}
				else{
					ls.get(j).put("check", true);
				}
			}
			for (j = 0; j < ls.size(); j++) {
				if ((Boolean) ls.get(j).get("check")) {
					num++;
				}
			}
			ok.setText("确认(" + String.valueOf(num)+ ")");
			setAdapter(ls);
			break;
		case R.id.search:
			// Opens the scanner with from=0 and closes this screen.
			i.setClass(this, CaptureActivity.class);
			i.putExtra("from", 0);
			startActivity(i);
			finish();
			break;
		case R.id.del:
			// Toggles selection mode. Entering needs at least one row and resets every check to
			// false; leaving restores the plain adapter.
			if(flag){
				if(ls.size()==0){
					Toast.makeText(HpInfo_List.this, "没有货品可以删除", Toast.LENGTH_SHORT).show();
				}else{
					butlayout.setVisibility(View.VISIBLE);
					flag=false;
					for(int k=0;k<ls.size();k++){
						ls.get(k).put("check", false);
					}
					setAdapter(ls);
				}
			}else{
				flag=true;
				butlayout.setVisibility(View.GONE);
				setAdapter();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Mirrors the back button's navigation, then still passes the key to the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK ) {
			Intent i=new Intent();
			if(op==3){
				i.setClass(this, LB_chose.class);
				i.putExtra("from", 1);
			}else{
			i.setClass(this, MainActivity.class);
			}
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// In browse mode a tap opens the detail screen with op, index and lbs so it can rebuild
		// this list. In selection mode it toggles that row's checkbox and recounts all checks; a
		// row view without a checkbox only refreshes the count.
		if(flag){
			Intent i=new Intent(this,HpInfo.class);
			i.putExtra("id", (String)ls.get(position).get("id"));
			i.putExtra("list", op);
			i.putExtra("index", index);
			i.putExtra("lbs", lbs);
			startActivity(i);
			finish();
		}else{
			int num=0;
			CheckBox cb=(CheckBox)view.findViewById(R.id.ck);
			if(cb!=null){
				cb.toggle();
				ls.get(position).put("check", cb.isChecked());
			}
			for(int i=0;i<ls.size();i++){
				if((Boolean)ls.get(i).get("check")){
					num++;
				}
			}
			ok.setText("确认("+String.valueOf(num)+")");
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// While the text contains "?", the last character is deleted. Each deletion re-fires the
		// watcher, so "a?b" becomes "a?" and then "a". Empty text has no "?" and is left alone.
		int cc = s.length() - 1;
		if (s.toString().indexOf("?") > -1) {
			s.delete(cc, cc + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-queries on every keystroke for the current mode. In mode 0 during selection, all
		// checks reset and the count returns to 0; modes 1 to 3 always rebind the plain adapter.
		switch (op) {
		case 0:
			ls=dm.queryList(hpColumns, listtext.getText().toString());
			if(!flag){
				for(int j=0;j<ls.size();j++){
					ls.get(j).put("check", false);
				}
				ok.setText("确认(0)");
				setAdapter(ls);
			}else{
				setAdapter();
			}
			break;
		case 1:
			ls = dm.queryList_XX(hpColumns, listtext.getText().toString());
			setAdapter();
			break;
		case 2:
			ls = dm.queryList_SX(hpColumns, listtext.getText().toString());
			setAdapter();
			break;
		case 3:
			ls= dm.queryList_index(hpColumns, listtext.getText().toString(),index);
			setAdapter();
			break;
		default:
			break;
		}
		
	}

}
