/*
 * Lists the movements of one goods item, taken from the static HpInfo.id, between two dates,
 * labels each by its movement type and totals the quantities on each side. init loads today's
 * records, and the search button reloads for the range on the two date buttons. Both run the same
 * enrichment loop, then setAdapter and setTextView. Each record's header row, fetched by mid,
 * supplies the document number, date, type, party and handler. Stocktake records have their
 * quantity rewritten before the totals are summed. Back, by button or key, reopens HpInfo with the
 * extra "no" set to true and finishes this activity.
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

import com.drareno.ckol.database.DataBaseOperateMethod;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Moved_hp extends Activity implements View.OnClickListener{
	ListView list;
	ImageButton search,back;
	TextView znum,zje;
	/**
	 * Paired by position with the nine view ids in setAdapter; mType here is the label the
	 * enrichment loop writes, not the raw number.
	 */
	String displayKeys[]={"mvdh","mvdt","mType","dactType","msl","dj","zj","dwName","jbr"};
	/**
	 * Only the stocktake branch below uses mvddirect and bzkc.
	 */
	String searchColumns[]={"mid","msl","dj","zj","mvddirect","bzkc","dactType"};
	String detailColumns[]={"mvdh","mvdt","mType","dwName","jbr"};
	Calendar calendar;
	Button dt1,dt2;
	List<Map<String, Object>> items ;
	List<Map<String, Object>> detail ;
	SimpleDateFormat formatter;
	DataBaseOperateMethod dm_op=new DataBaseOperateMethod(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moved_hp);
		initControl();
		init();
	}
	public void initControl(){
		list=(ListView)findViewById(R.id.list);
		search=(ImageButton)findViewById(R.id.search);
		znum=(TextView)findViewById(R.id.znum);
		zje=(TextView)findViewById(R.id.zje);
		back=(ImageButton)findViewById(R.id.back);
		dt1=(Button)findViewById(R.id.dt1);
		dt2=(Button)findViewById(R.id.dt2);
		
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
		
		
	}
	public void init() {
		items= new ArrayList<Map<String, Object>>();
		detail= new ArrayList<Map<String, Object>>();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dt=formatter.format(new Date(System.currentTimeMillis()));
		dt1.setText(dt);
		dt2.setText(dt);
		// HpInfo.id must already hold the item to show; both bounds default to today.
		items=dm_op.search_by_hpid(searchColumns,HpInfo.id, dt, dt);
		for(int i = 0;i < items.size(); i++)
		{
			// Each row needs at least one header row for its mid; get(0) throws on an empty
			// result.
			detail=dm_op.Gt_Movem((String)items.get(i).get("mid"),detailColumns);
			items.get(i).put("mvdh",(String)detail.get(0).get("mvdh"));
			// Keeps the first ten characters, the yyyy-MM-dd part; a shorter value throws.
			items.get(i).put("mvdt",((String)detail.get(0).get("mvdt")).substring(0, 10));
			
			// mType must parse as an integer: 0 is a stocktake, and 1 and 2 are plain movements.
			// Any other value gets no label from this switch, so setTextView skips that row.
			int op=Integer.parseInt((String)detail.get(0).get("mType"));
			switch (op) {
			case 0:
				// The direction field alone decides the stocktake label: 1 gives 盘点入库 and anything
				// else gives 盘点出库.
				if (Integer.parseInt((String)items.get(i).get("mvddirect"))==1) {
					items.get(i).put("mType","盘点入库");
				}else{
					items.get(i).put("mType","盘点出库");
				}	
				// stocktake rows show the absolute difference between bzkc and msl as the quantity
				BigDecimal   b1   =   new   BigDecimal((String)items.get(i).get("bzkc")); 
				BigDecimal   b2   =   new   BigDecimal((String)items.get(i).get("msl")); 
				// For bzkc "10" and msl "7", f is 3.0 and msl becomes "3.0". For msl "12", f is
				// -2.0 and msl becomes "2.0", so the label, not the sign, carries the direction.
				float   f   =   b1.subtract(b2).floatValue(); 
				items.get(i).remove("msl");
				items.get(i).put("msl",String.valueOf(Math.abs(f)));
				break;
			case 1:
				items.get(i).put("mType","入库");
				break;
			case 2:
				items.get(i).put("mType","出库");
				break;
			}
			// Set after the switch, for every row whatever its type.
			items.get(i).put("dwName", (String)detail.get(0).get("dwName"));
			items.get(i).put("jbr",(String)detail.get(0).get("jbr"));
			
		}
		setAdapter();
		setTextView();
	}
	public void setAdapter() {
		SimpleAdapter listItemAdapter = new SimpleAdapter(Moved_hp.this, 
				items, R.layout.moved_hp_item, 
				displayKeys, 
				new int[] {R.id.dh,R.id.date,R.id.op,R.id.type,R.id.num,R.id.dj,R.id.zj,R.id.dw,R.id.jbr}  
				);
		list.setAdapter(listItemAdapter);
	}
	public void setTextView(){
		float rnum=0,cnum=0;
		for(int i = 0;i < items.size(); i++){
			// Rows with no label are left out of both totals.
			String type=(String)items.get(i).get("mType");
			if(type!=null){
				// For stocktake rows msl is the rewritten difference, so both totals add positive
				// quantities.
				if(type.equals("入库")||type.equals("盘点入库")){
					rnum=rnum+Float.parseFloat((String)items.get(i).get("msl"));
				}else if(type.equals("出库")||type.equals("盘点出库")){
					cnum=cnum+Float.parseFloat((String)items.get(i).get("msl"));
				}
			}
		}
		// znum shows the 入库 and 盘点入库 total, and zje shows the 出库 and 盘点出库 total.
		znum.setText(String.valueOf(rnum));
		zje.setText(String.valueOf(cnum));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Moved_hp.this,HpInfo.class);
			// HpInfo receives no=true on both back paths.
			i.putExtra("no", true);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);   
	}
	@Override
	public void onClick(View v) {
		Intent intent= new Intent();
		switch(v.getId()){
		case R.id.back:
			intent.setClass(Moved_hp.this, HpInfo.class);
			intent.putExtra("no", true);
			startActivity(intent);
			finish();
			break;
		case R.id.dt1:
			calendar=Calendar.getInstance();
			// Opens on today, not on the button's date; the chosen value arrives in dateListener1.
			DatePickerDialog datedialog=new DatePickerDialog(Moved_hp.this,dateListener1,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			datedialog.show();
			break;
		case R.id.dt2:
			calendar=Calendar.getInstance();
			DatePickerDialog datedialog2=new DatePickerDialog(Moved_hp.this,dateListener2,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			datedialog2.show();
			break;
		case R.id.search:
			// Uses the button labels as the range, as init or the listeners last wrote them.
			items=dm_op.search_by_hpid(searchColumns,HpInfo.id, dt1.getText().toString(), dt2.getText().toString());
			for(int i = 0;i < items.size(); i++)
			{
				detail=dm_op.Gt_Movem((String)items.get(i).get("mid"),detailColumns);
				items.get(i).put("mvdh",(String)detail.get(0).get("mvdh"));
				items.get(i).put("mvdt",((String)detail.get(0).get("mvdt")).substring(0, 10));
				
				// Same labelling as in init; any change to the type mapping must be made in both
				// places.
				int op=Integer.parseInt((String)detail.get(0).get("mType"));
				switch (op) {
				case 0:
					if (Integer.parseInt((String)items.get(i).get("mvddirect"))==1) {
						items.get(i).put("mType","盘点入库");
					}else{
						items.get(i).put("mType","盘点出库");
					}
					BigDecimal   b1   =   new   BigDecimal((String)items.get(i).get("bzkc")); 
					BigDecimal   b2   =   new   BigDecimal((String)items.get(i).get("msl")); 
					float   f   =   b1.subtract(b2).floatValue(); 
					items.get(i).remove("msl");
					items.get(i).put("msl",String.valueOf(Math.abs(f)));
					break;
				case 1:
					items.get(i).put("mType","入库");
					break;
				case 2:
					items.get(i).put("mType","出库");
					break;
				}
				items.get(i).put("dwName", (String)detail.get(0).get("dwName"));
				items.get(i).put("jbr",(String)detail.get(0).get("jbr"));
				
			}
			setAdapter();
			setTextView();
			break;
		}
	}
	DatePickerDialog.OnDateSetListener dateListener1=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {

			// month is zero-based, hence the +1; "00" pads, so month index 0 and day 5 give
			// ...-01-05, the same form init writes.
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
	
}
