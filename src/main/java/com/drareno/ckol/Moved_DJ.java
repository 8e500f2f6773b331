/*
 * Shows the movement records for the type held in the static from field between two dates, adds
 * each record's header and goods details, lists them and totals quantity and amount. onCreate
 * binds the views through initControl, then init loads today's records. The search button repeats
 * the same load-and-enrich pass for the range shown on the two date buttons. Both passes rebuild
 * items, rebind the adapter with setAdapter and recompute the totals with setTextView, so these
 * three must run in that order. Back, by button or key, opens MainActivity and finishes this
 * activity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Moved_DJ extends Activity implements View.OnClickListener{
	ListView list;
	ImageButton search,back;
	TextView znum,zje,title;
	/**
	 * Keys read from each row map, paired by position with the fourteen view ids in setAdapter;
	 * adding or reordering a key needs the matching change there.
	 */
	String displayKeys[]={"mvdh","dactType","mvdt","msl","dj","zj","dwName","jbr","hpmc","hpbm","ggxh","jldw","lbs","azkc"};
	/**
	 * Columns requested from search_moved; mid and hpid then serve as lookup keys for the header
	 * and goods queries.
	 */
	String searchColumns[]={"mid","msl","dj","zj","hpid","azkc","dactType"};
	String detailColumns[]={"mvdh","mvdt","dwName","jbr"};
	String hpColumns[]={"hpmc","hpbm","ggxh","CurrKC","lbs","jldw"};
	Calendar calendar;
	/**
	 * Static and read in initControl, so callers must set it before this activity starts; 1 and 2
	 * choose the title text, and any other value leaves the layout's own title.
	 */
	public static int from=0;
	Button dt1,dt2;
	List<Map<String, Object>> items ;
	List<Map<String, Object>> detail ;
	List<Map<String, Object>> hpRows ;
	SimpleDateFormat formatter;
	DataBaseOperateMethod dm_op=new DataBaseOperateMethod(this);
	DataBaseMethod dm=new DataBaseMethod(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moved_dj);
		initControl();
		init();
	}
	public void initControl(){
		list=(ListView)findViewById(R.id.list);
		search=(ImageButton)findViewById(R.id.search);
		znum=(TextView)findViewById(R.id.znum);
		zje=(TextView)findViewById(R.id.zje);
		title=(TextView)findViewById(R.id.title);
		back=(ImageButton)findViewById(R.id.back);
		dt1=(Button)findViewById(R.id.dt1);
		dt2=(Button)findViewById(R.id.dt2);
		
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
		
		switch(from){
		case 1:
			title.setText("入库明细");
			break;
		case 2:
			title.setText("出库明细");
			break;
		}
		
	}
	public void init() {
		items= new ArrayList<Map<String, Object>>();
		detail= new ArrayList<Map<String, Object>>();
		hpRows= new ArrayList<Map<String, Object>>();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Both bounds default to today, in the same yyyy-MM-dd form the date listeners write.
		String dt=formatter.format(new Date(System.currentTimeMillis()));
		dt1.setText(dt);
		dt2.setText(dt);
		items=dm_op.search_moved(searchColumns,from, dt, dt);
		for(int i = 0;i < items.size(); i++)
		{
			// Each row needs at least one header row for its mid; an empty result makes get(0)
			// throw.
			detail=dm_op.Gt_Movem((String)items.get(i).get("mid"),detailColumns);
			items.get(i).put("mvdh",(String)detail.get(0).get("mvdh"));
			// Keeps the first ten characters, the length of a yyyy-MM-dd date, so any time part is
			// dropped; a shorter value throws.
			items.get(i).put("mvdt",((String)detail.get(0).get("mvdt")).substring(0, 10));
			items.get(i).put("dwName", (String)detail.get(0).get("dwName"));
			items.get(i).put("jbr",(String)detail.get(0).get("jbr"));
			
			// The same rule holds for the goods lookup by hpid: the first returned row supplies
			// every goods field.
			hpRows=dm.Gethp(hpColumns, (String)items.get(i).get("hpid"));
			items.get(i).put("hpbm",(String)hpRows.get(0).get("hpbm"));
			items.get(i).put("hpmc",(String)hpRows.get(0).get("hpmc"));
			items.get(i).put("ggxh",(String)hpRows.get(0).get("ggxh"));
			items.get(i).put("lbs",(String)hpRows.get(0).get("lbs"));
			items.get(i).put("CurrKC",(String)hpRows.get(0).get("CurrKC"));
			items.get(i).put("jldw",(String)hpRows.get(0).get("jldw"));
			
		}
		setAdapter();
		setTextView();
	}
	public void setAdapter() {
		SimpleAdapter listItemAdapter = new SimpleAdapter(Moved_DJ.this, 
				items, R.layout.moved_dj_item, 
				displayKeys, 
				new int[] {R.id.dh,R.id.type,R.id.date,R.id.num,R.id.dj,R.id.zj,R.id.dw,R.id.jbr,R.id.mc,R.id.bm,R.id.gg,R.id.jldw,R.id.lb,R.id.kc}  
				);
		list.setAdapter(listItemAdapter);
	}
	public void setTextView(){
		float num=0,je=0;
		for(int i = 0;i < items.size(); i++){
			// msl must parse as a number, and a null or empty msl throws, unlike zj below. For msl
			// values "2" and "3.5", num ends at 5.5.
			num=num+Float.parseFloat((String)items.get(i).get("msl"));
			String sje=((String)items.get(i).get("zj"));
			// A missing or blank amount counts as zero, so one unpriced row does not stop the
			// total.
			if(sje==null||sje.equals("")){
				sje="0";
			}
			je=je+Float.parseFloat(sje);
		}
		znum.setText(String.valueOf(num));
		zje.setText(String.valueOf(je));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			Intent intent =new Intent(Moved_DJ.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.dt1:
			calendar=Calendar.getInstance();
			// The picker opens on the current date, not on the date already shown on the button;
			// Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
			DatePickerDialog datedialog=new DatePickerDialog(Moved_DJ.this,dateListener1,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			datedialog.show();
			break;
		case R.id.dt2:
			calendar=Calendar.getInstance();
			DatePickerDialog datedialog2=new DatePickerDialog(Moved_DJ.this,dateListener2,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			datedialog2.show();
			break;
		case R.id.search:
			// The range comes from the button labels, so it is whatever init or the date listeners
			// last wrote there.
			items=dm_op.search_moved(searchColumns,from, dt1.getText().toString(), dt2.getText().toString());
			for(int i = 0;i < items.size(); i++)
			{
				detail=dm_op.Gt_Movem((String)items.get(i).get("mid"),detailColumns);
				items.get(i).put("mvdh",(String)detail.get(0).get("mvdh"));
				items.get(i).put("mvdt",((String)detail.get(0).get("mvdt")).substring(0, 10));
				items.get(i).put("dwName", (String)detail.get(0).get("dwName"));
				items.get(i).put("jbr",(String)detail.get(0).get("jbr"));
				
				hpRows=dm.Gethp(hpColumns, (String)items.get(i).get("hpid"));
				items.get(i).put("hpbm",(String)hpRows.get(0).get("hpbm"));
				items.get(i).put("hpmc",(String)hpRows.get(0).get("hpmc"));
				items.get(i).put("ggxh",(String)hpRows.get(0).get("ggxh"));
				items.get(i).put("lbs",(String)hpRows.get(0).get("lbs"));
				items.get(i).put("CurrKC",(String)hpRows.get(0).get("CurrKC"));
				items.get(i).put("jldw",(String)hpRows.get(0).get("jldw"));
				
			}
			setAdapter();
			setTextView();
			break;
		}
	}
	DatePickerDialog.OnDateSetListener dateListener1=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
			// month arrives zero-based, hence the +1; "00" pads both parts, so month index 2 and
			// day 7 give ...-03-07.
			dt1.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format(month+1)).append("-")
					.append(new DecimalFormat("00").format(datOfMonth)));
		}
	};
	DatePickerDialog.OnDateSetListener dateListener2=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
			
			dt2.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format(month+1)).append("-")
					.append(new DecimalFormat("00").format(datOfMonth)));
		}
	};
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	        // Returns to MainActivity explicitly; the event is still passed to super afterwards.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {   
	        	Intent i = new Intent(Moved_DJ.this,MainActivity.class);   
	            startActivity(i);                        
	            finish();   
	        }   
	        return super.onKeyDown(keyCode, event);   
	 
	    }  
}
