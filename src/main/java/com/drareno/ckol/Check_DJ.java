/*
 * An Android screen for one stock-check document: it shows the document's number, date, handler
 * and note, along with the checked, not-checked, profit and loss totals. `init` resolves the
 * document id into the shared `Check_chose.djid` in this order: the `djid` preference, then an
 * intent extra, with `-1` meaning no document yet. Existing documents load their totals and header
 * from the database helpers. Before opening another screen and finishing, the click handlers copy
 * the form text into static fields; on return, an intent extra `save=1` restores it. Confirming
 * writes the header and details and advances the numbering counter, while discarding calls
 * `Update_HPKC` for each detail row and deletes the document's rows.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.CheckEditWatcher;
import com.drareno.ckol.helper.EditHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both image buttons and all four tappable layouts, all
 * dispatched by view id in `onClick`.
 */
public class Check_DJ extends Activity implements OnClickListener{
	/**
	 * One watcher instance is attached to both the note field and the handler field.
	 */
	CheckEditWatcher cked=new CheckEditWatcher();
	EditHelper edhelper=new EditHelper();
	 DataBaseOperateMethod dm_op=new DataBaseOperateMethod(this);
	 DataBaseCheckMethod dm_ck=new DataBaseCheckMethod(this);
	 /**
	  * Passed to `Gt_CheckList_details`, whose rows are then read by the unprefixed keys `id` and
	  * `bzkc`.
	  */
	 String[] detailColumns={"a.id","b.bzkc"};
	ImageButton back,ok;
	TextView date,dh,checked,notcheck,profit,lose;
	LinearLayout dhlayout,addlayout,checkedlayout,notchecklayout;
	AutoCompleteTextView jbr;
	EditText bz;
	Boolean dh_pref;
	String details,DH;
/**
 * Static so the form text outlives `finish()`: `saveView` fills these fields before navigating
 * away, and `setView` and `init` read them when this screen is started again.
 */
public static String sdh,sjbr,sbz,schecked,snotcheck,sprofit,slose;
	SharedPreferences prefs,sp;
	SimpleDateFormat formatter,formatter2,formatter3;
    List<Map<String, Object>> ls;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkdj);
		initControl();
			init();
	
	}
	public void initControl(){
		back=(ImageButton) findViewById(R.id.back);
		ok=(ImageButton) findViewById(R.id.ok);
		date=(TextView) findViewById(R.id.date);
		dh=(TextView) findViewById(R.id.dh);
		checked=(TextView) findViewById(R.id.checked_total);
		notcheck=(TextView) findViewById(R.id.notcheck_total);
		profit=(TextView) findViewById(R.id.profit);
		lose=(TextView) findViewById(R.id.lose);
		jbr=(AutoCompleteTextView) findViewById(R.id.jbr);
		bz=(EditText) findViewById(R.id.bz);
		dhlayout=(LinearLayout) findViewById(R.id.dhlayout);
		addlayout=(LinearLayout) findViewById(R.id.addhp);
		checkedlayout=(LinearLayout) findViewById(R.id.checked);
		notchecklayout=(LinearLayout) findViewById(R.id.notcheck);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		dhlayout.setOnClickListener(this);
		addlayout.setOnClickListener(this);
		checkedlayout.setOnClickListener(this);
		notchecklayout.setOnClickListener(this);

		bz.addTextChangedListener(cked);
		jbr.addTextChangedListener(cked);

        // Handler history lives in its own `edit_history` preferences file, separate from the
        // `MyDB` file used for numbering and the document id.
        sp=getSharedPreferences("edit_history",MODE_PRIVATE);
    	String[] historyList=Gt_history();
    	// With no stored history, no adapter or focus listener is installed, so the handler field
    	// has no suggestions.
    	if(historyList!=null){
    	ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
    			android.R.layout.simple_dropdown_item_1line, historyList);
    	jbr.setAdapter(adapter);
    	jbr.setThreshold(1);
    	jbr.setOnFocusChangeListener(new OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    		    AutoCompleteTextView view = (AutoCompleteTextView) v;  
    		    if (hasFocus) {  
    		        // Opens the suggestion list as soon as the field gains focus, without waiting
    		        // for typing.
    		        view.showDropDown();  
    		    }  
    		}
    	});
    	}

	
	}

	public void init(){
		ls=new ArrayList<Map<String,Object>>();
		// Resets shared static state in other screens each time this form initialises.
		Check_op.prev_list.clear();
        Add_DJ.op_type=2;
		prefs=getSharedPreferences("MyDB",MODE_PRIVATE);
		 formatter = new SimpleDateFormat ("yyyy-MM-dd");
		 formatter2=new SimpleDateFormat("yyyyMMdd");
		 formatter3= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		 Intent intent=getIntent();
		String temp_id=intent.getStringExtra("djid");
		// The saved preference id is the fallback, and a `djid` intent extra overrides it.
		Check_chose.djid=prefs.getString("djid", "");

		if (temp_id!=null) {
			Check_chose.djid=temp_id;
		}
		// An empty id is normalised to `-1`, the value the rest of the class tests for "no
		// document yet".
		if(Check_chose.djid.equals(""))Check_chose.djid="-1";
		if(Check_chose.djid.equals("-1")){

			date.setText(formatter.format(new Date(System.currentTimeMillis())));
			dh_pref=prefs.getBoolean("dh_pref", false);
			// When the `dh_pref` preference is off, the number field stays blank for a new
			// document.
			if(dh_pref)dh.setText(initDH("P"));
		}else{
			profit.setText(dm_ck.GtAmount_profit(Check_chose.djid));

			lose.setText(dm_ck.GtAmount_lose(Check_chose.djid));
			checked.setText(dm_ck.GtAmount_checked(Check_chose.djid));
			notcheck.setText(dm_ck.GtAmount_notcheck(Check_chose.djid));
			List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
			String[] mStrings={"mvdh","mvdt"};
			String dt="";
			 list=dm_op.Gt_Movem(Check_chose.djid,mStrings);
				// Only the first header row is used; if there is none, the number is left as is
				// and the date falls back to today.
				if(list.size()!=0){ 
					dh.setText((String) list.get(0).get("mvdh"));

					dt= (String) list.get(0).get("mvdt");
				}
				if(dt==null||dt.equals("")){
					dt=formatter.format(new Date(System.currentTimeMillis()));
				}else{
					// Stored dates may carry a time in `yyyy-MM-dd HH:mm:ss` form; keeping the
					// first 10 characters leaves only the `yyyy-MM-dd` part.
					if(dt.length()>10)
						dt=dt.substring(0, 10);
				}	
			date.setText(dt);
		}
		// `setView` restores only the number, handler and note; the totals stay as loaded from the
		// database above.
		if(intent.getIntExtra("save", 0)==1)
			setView();
		// A `dh` extra, such as the one passed to `Dh_pref`, overwrites the displayed number.
		// Otherwise `DH` takes the last saved static number and the view is left unchanged.
		DH=intent.getStringExtra("dh");
		if(DH==null){
			DH=sdh;
		}else
			dh.setText(DH);
	
	}
	// The handler history is stored as one string separated by single quotes
	public String[] Gt_history(){
		// Returns null rather than an empty array when nothing is stored, which `initControl`
		// checks for.
		String history=sp.getString("jbr_history", "");
		String[] history_list=null;
		if(history!=null&&!history.equals(""))
		history_list=history.split("'");
		return history_list;
	}
	/**
	 * Puts `text` first, then appends the older entries in order, skipping any equal to `text`, so
	 * a reused name moves to the front. Example: stored `a'b'c'd'e` with new `f` gives
	 * `f'a'b'c'd'e`, which has 6 entries, so the last one is cut to give `f'a'b'c'd`. An empty
	 * `text` leaves the history untouched.
	 */
	public void save_history(String history[],String text){
		if(text.equals(""))return;
		String jbr_history_end=text;
		if(history!=null){

			for(int i=0;i<history.length;i++)
			if(!history[i].equals(text))
			jbr_history_end+="'"+history[i];

		int count=jbr_history_end.split("'").length;
		if(count>5){
		// Removes only one trailing entry, which is enough because the stored list already holds
		// at most 5 and only one is added.
		int end=jbr_history_end.lastIndexOf("'");
		jbr_history_end=jbr_history_end.substring(0,end);
		}
		}
		sp.edit().putString("jbr_history", jbr_history_end).commit();
	
	}
	// Builds the next unused check document number: prefix + date + qbh + zero-padded sequence
	public String initDH(String djtype){
		String new_dh,temp_dh="",ck_date;
		int temp_i=0;
		String check_start=prefs.getString("check_start", "");
		String ws=prefs.getString("ws", "");
		String qbh=prefs.getString("qbh", "");
		ck_date=prefs.getString("check_date", "");
		// Three cases: no stored date, a stored date equal to today, or a stored date from another
		// day, which restarts the sequence at 1.
		if(ck_date.equals("")){

			 ck_date=formatter2.format(new Date(System.currentTimeMillis()));

			if(check_start.equals("")){
				check_start="1";
				temp_dh=edhelper.GtDH_zore(String.valueOf(Integer.parseInt(check_start)), ws);
				new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
			}else{
				temp_dh=edhelper.GtDH_zore(String.valueOf(Integer.parseInt(check_start)), ws);
				// `GtDH_zore` returning `chang` is treated as the sequence not fitting the
				// configured width (`ws`): a toast is shown and the number is blanked.
				if(temp_dh.equals("chang")){
					Toast.makeText(Check_DJ.this, "\u7f16\u7801\u89c4\u5219\u8d85\u51fa\u8303\u56f4\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
					new_dh="";
				}
				else new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
			}
		}else if(formatter2.format(new Date(System.currentTimeMillis())).equals(ck_date)){
			if(check_start.equals("")){
				check_start="1";
				temp_dh=edhelper.GtDH_zore(String.valueOf(Integer.parseInt(check_start)), ws);
				new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
			}else{
				temp_dh=edhelper.GtDH_zore(String.valueOf(Integer.parseInt(check_start)), ws);
				if(temp_dh.equals("chang")){
					Toast.makeText(Check_DJ.this, "\u7f16\u7801\u89c4\u5219\u8d85\u51fa\u8303\u56f4\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
					new_dh="";
				}
				else new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
			}
		}else { 
			check_start="1";temp_i=Integer.parseInt(check_start);
			temp_dh=edhelper.GtDH_zore(String.valueOf(temp_i), ws);
			new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
		}
		// `check_DH` returning false makes the loop advance the sequence by one and rebuild the
		// number. Example: if prefix `P` plus today's `yyyyMMdd`, `qbh` and padded 3 is refused,
		// it tries sequence 4.
		while (!dm_op.check_DH(new_dh)) {
			temp_i=Integer.parseInt(check_start)+1;
			check_start=String.valueOf(temp_i);
			temp_dh=edhelper.GtDH_zore(String.valueOf(temp_i), ws);
			if(temp_dh.equals("chang")){
				Toast.makeText(Check_DJ.this, "\u7f16\u7801\u89c4\u5219\u8d85\u51fa\u8303\u56f4\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
				new_dh="";
				continue;
			}
			new_dh=djtype+formatter2.format(new Date(System.currentTimeMillis()))+qbh+temp_dh;
		}
				
		return new_dh;
	}
	/**
	 * Must run before any navigation that finishes this activity, or the typed text and totals are
	 * lost.
	 */
	public void saveView(){
		sdh=dh.getText().toString();
		sjbr=jbr.getText().toString();
		sbz=bz.getText().toString();
		schecked=checked.getText().toString();
		snotcheck=notcheck.getText().toString();
		sprofit=profit.getText().toString();
		slose=lose.getText().toString();
	}
	public void setView(){
		dh.setText(sdh);
		jbr.setText(sjbr);
		bz.setText(sbz);

	}
	/**
	 * Advances the counter from a default of `"0"`, so the first call stores `"1"`, and stamps
	 * today's date without going through `GtStart`.
	 */
	public void save(){
		String date,check_start;
		date=formatter2.format(new Date(System.currentTimeMillis()));
		check_start=prefs.getString("check_start", "0");
		prefs.edit().putString("check_start", String.valueOf(Integer.parseInt(check_start)+1)).commit();
		prefs.edit().putString("check_date", date).commit();
	}
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		AlertDialog.Builder builder2,builder1;
		switch(v.getId()){
		case R.id.back:
			// Both totals reading `"0"` means there is nothing to lose, so the screen exits
			// without asking.
			if(checked.getText().toString().equals("0")&&notcheck.getText().toString().equals("0")){
				i.setClass(this, MainActivity.class);
				startActivity(i);
	        	finish();
			}else{
				builder2 = new AlertDialog.Builder(this);
				builder2.setTitle("\u63d0\u793a")
				.setMessage("\u5355\u636e\u672a\u4fdd\u5b58,\u6570\u636e\u4f1a\u4e22\u5931\uff0c\u662f\u5426\u4ecd\u8981\u9000\u51fa\uff1f").setPositiveButton("\u9000\u51fa",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								builder2.create().dismiss();
								// Clearing the stored id makes the next visit start a new
								// document.
								prefs.edit().putString("djid", "").commit();
								// Detail rows are read and passed to `Update_HPKC` with their `id`
								// and `bzkc` before the detail and header rows are deleted;
								// reversing this order would leave nothing to read.
								ls=dm_ck.Gt_CheckList_details(detailColumns,Check_chose.djid,"0");
								for(int n=0;n<ls.size();n++){
									dm_op.Update_HPKC((String) ls.get(n).get("id"), (String) ls.get(n).get("bzkc"));
								}
								dm_op.Del_Moved(Check_chose.djid);
								dm_op.Del_Movem(Check_chose.djid);
								i.setClass(
										Check_DJ.this,
										MainActivity.class);
								startActivity(i);
								finish();
							}
						}).setNegativeButton(
						"\u53d6\u6d88",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								builder2.create().dismiss();
							}
						});
				builder2.create().show();
			}
			break;
		case R.id.ok:
			// Packs three totals joined by `A`; for example checked `5`, profit `2` and loss `1`
			// give `5A2A1`.
			details=checked.getText().toString()+"A"+profit.getText().toString()+"A"+lose.getText().toString();
			// Saving is refused until items have been added and a real document id exists.
			if(Check_chose.djid.equals("-1")){
				Toast.makeText(Check_DJ.this, "\u8bf7\u5148\u6dfb\u52a0\u8d27\u54c1", Toast.LENGTH_SHORT).show();
				break;
			}
			// The not-checked count is queried from the database here, not read from the on-screen
			// text.
			if(dm_ck.GtAmount_notcheck(Check_chose.djid).equals("0")){
				if(dh.getText().toString().equals("")){
					Toast.makeText(Check_DJ.this, "\u5355\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();	
					break;
				
				}
				Check_op.prev_list.clear();
				// The handler name is added to the history only on a successful save.
				save_history(Gt_history(),jbr.getText().toString());

				prefs.edit().putString("djid", "").commit();
				// A missing check_start defaults to "1" here, so the first save stores "2".
				// On a new day initDH numbers from 1 again, so the counter goes on from there.
				String check_start=edhelper.GtStart(prefs.getString("check_start", "1"), prefs.getString("check_date", ""), formatter2.format(new Date(System.currentTimeMillis())));

				// The counter is stored together with today's date so that `initDH` can tell
				// whether to continue the sequence or restart it.
				prefs.edit().putString("check_start", String.valueOf(Integer.parseInt(check_start)+1)).commit();
				prefs.edit().putString("check_date", formatter2.format(new Date(System.currentTimeMillis()))).commit();
				// The header is written before the details, both keyed by the same id and number.
				dm_ck.Check_save_movem(Check_chose.djid, details, dh.getText().toString(),jbr.getText().toString(), bz.getText().toString());
			dm_ck.Check_save_moved(Check_chose.djid, dh.getText().toString());
			i.setClass(
					Check_DJ.this,
					MainActivity.class);
			startActivity(i);
			finish();
			}else{
			// Items are still unchecked: the positive button returns to editing, and the negative
			// button saves or discards before exiting.
			builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("\u4fdd\u5b58\u63d0\u793a")
			.setMessage("\u8fd8\u6709\u8d27\u54c1\u672a\u76d8\u70b9\uff0c\u662f\u5426\u7ee7\u7eed\u76d8\u70b9\uff1f").setPositiveButton("\u7ee7\u7eed",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							builder1.create().dismiss();
						}
					}).setNegativeButton("\u9000\u51fa",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							builder1.create().dismiss();
							prefs.edit().putString("djid", "").commit();

							// If some items were checked, the unchecked ones are deleted and the
							// rest is saved, and the counter advances from a default of `"0"`
							// rather than `"1"`. If none were checked, the header and unchecked
							// rows are deleted.
							if(!dm_ck.GtAmount_checked(Check_chose.djid).equals("0")){
								dm_ck.del_notcheck();
								dm_ck.Check_save_movem(Check_chose.djid, details, dh
										.getText().toString(),jbr.getText()
										.toString(), bz.getText().toString());
								dm_ck.Check_save_moved(Check_chose.djid, dh.getText().toString());
								String check_start=edhelper.GtStart(prefs.getString("check_start", "0"), prefs.getString("check_date", ""), formatter2.format(new Date(System.currentTimeMillis())));

								prefs.edit().putString("check_start", String.valueOf(Integer.parseInt(check_start)+1)).commit();
								prefs.edit().putString("check_date", formatter2.format(new Date(System.currentTimeMillis()))).commit();
							}else{
								dm_op.Del_Movem(Check_chose.djid);
								dm_ck.del_notcheck();
							}
							i.setClass(Check_DJ.this,
									MainActivity.class);
							startActivity(i);
							finish();

						}
					});
			builder1.create().show();}

			break;
		
		// `HP_chose.op_type` selects the list shown: 3 for not-checked items and 2 for checked
		// items.
		case R.id.notcheck:
			i.setClass(this, HP_chose.class);
			saveView();
			HP_chose.op_type=3;
			startActivity(i);
			finish();
			break;
		case R.id.checked:
			i.setClass(this, HP_chose.class);
			saveView();
			HP_chose.op_type=2;
			startActivity(i);
			finish();
			break;
		case R.id.dhlayout:
			// The current number goes to `Dh_pref` as the `dh` extra; `init` reads that same extra
			// name when this screen is started again.
			i.setClass(this, Dh_pref.class);
			Add_DJ.op_type=2;
			i.putExtra("dh", dh.getText().toString());
			saveView();
			startActivity(i);
			finish();
			break;
		// Each navigation saves the form text into the statics and finishes this screen, so the
		// next screen must start it again to come back.
		case R.id.addhp:
			i.setClass(this, Add_Check.class);
			saveView();
			startActivity(i);
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The hardware back key follows the same exit or confirm-and-discard path as the back
		// button. Returning true stops the system from also finishing the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent i=new Intent();
			AlertDialog.Builder  builder2;
			if(checked.getText().toString().equals("0")&&notcheck.getText().toString().equals("0")){
				i.setClass(Check_DJ.this, MainActivity.class);
				startActivity(i);
				finish();
			}else{
				builder2 = new AlertDialog.Builder(
						Check_DJ.this);
				builder2.setTitle("\u63d0\u793a")
				.setMessage("\u5355\u636e\u672a\u4fdd\u5b58,\u6570\u636e\u4f1a\u4e22\u5931\uff0c\u662f\u5426\u4ecd\u8981\u9000\u51fa\uff1f").setPositiveButton("\u9000\u51fa",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								builder2.create().dismiss();
								prefs.edit().putString("djid", "").commit();
								ls=dm_ck.Gt_CheckList_details(detailColumns,Check_chose.djid,"0");
								for(int n=0;n<ls.size();n++){
									dm_op.Update_HPKC((String) ls.get(n).get("id"), (String) ls.get(n).get("bzkc"));
								}
								dm_op.Del_Moved(Check_chose.djid);
								dm_op.Del_Movem(Check_chose.djid);
								i.setClass(
										Check_DJ.this,
										MainActivity.class);
								startActivity(i);
								finish();
							}
						}).setNegativeButton(
						"\u53d6\u6d88",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								builder2.create().dismiss();
							}
						});
				builder2.create().show();
			}
			return true;
		}
		
		// All other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
