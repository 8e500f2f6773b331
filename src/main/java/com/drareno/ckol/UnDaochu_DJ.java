/*
 * Lists the documents of one type that have not been exported yet, showing each row's mvdh and
 * mvdt. The type comes from the static field from (0, 1 or 2), which the caller sets before
 * startActivity. The export button works out how many days back the last listed row's mvdt lies
 * and opens Export_DJ with that count. The back button and the back key both return to
 * MainActivity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseOperateMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UnDaochu_DJ extends Activity implements View.OnClickListener  {
	/**
	 * Read in both initControl and init. A value other than 0, 1 or 2 leaves the title unchanged
	 * and ls empty.
	 */
	public static int from;
	SimpleAdapter listItemAdapter;
	DataBaseOperateMethod dm_op;
	ListView list;
	ImageButton back;
	Button ok;
	TextView title;
	TextView text;
	private List<Map<String, Object>> ls; 
	private String[] columns = {"mvdh","mvdt"};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dw_chose);
		initControl();
		init();
	}
	public void initControl(){
		back = (ImageButton)findViewById(R.id.back);
		ok = (Button)findViewById(R.id.add);
		title = (TextView)findViewById(R.id.title);
 		text = (TextView)findViewById(R.id.text);
 		list = (ListView)findViewById(R.id.dwlist);
 		back.setOnClickListener(this);
 		ok.setOnClickListener(this);
		switch (from){
		case 0: title.setText("未导出的盘点单据");
		        break;				             
		case 1: title.setText("未导出的入库单据");
		        break;				             
		case 2: title.setText("未导出的出库单据");
		        break;	
		}
		ok.setText("导出");
	}
	public void init(){
		ls = new ArrayList<Map<String,Object>>();
    	dm_op = new DataBaseOperateMethod(this);
    	switch(from){
		// The three calls differ only in the type argument; the empty string and -1 are the same
		// each time.
		case 0: ls = dm_op.search_DJ_from("", columns,0, -1);
        	    break;
    	case 1: ls = dm_op.search_DJ_from("", columns,1, -1);
    			break;
    	case 2: ls = dm_op.search_DJ_from("", columns,2, -1);
				break;
    	}        	   					
    	// With no rows, the placeholder text replaces the list.
    	if (ls.size() == 0) {
    		list.setVisibility(View.GONE);
    		text.setVisibility(View.VISIBLE);
		} else {
    		list.setVisibility(View.VISIBLE);
    		text.setVisibility(View.GONE);
	       	setAdapter();
		}		
	}
	public void setAdapter(){
		// The keys in columns fill R.id.dh and R.id.time in that order.
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.dj_daochu_item, columns, new int[]{R.id.dh,R.id.time});
    	list.setAdapter(listItemAdapter);	    	    
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch(v.getId()) {		
		case R.id.back: 
			i.setClass(UnDaochu_DJ.this, MainActivity.class);
        	startActivity(i);
        	this.finish();
			break;
		case R.id.add:
			if(ls.size()!=0){
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d1;
				try {
					d1 = new Date();
					// Uses the last row's mvdt, which must be in yyyy-MM-dd HH:mm:ss form. A
					// ParseException only prints a stack trace and nothing is opened.
					Date d2 = df.parse((String) ls.get(ls.size()-1).get("mvdt"));
					long diff = d1.getTime() - d2.getTime();
					// Partial days round up: 36 hours is 129600000 ms, which divided by 86400000
					// gives 1 with a remainder, so days becomes 2. Exactly 48 hours gives 2 with
					// no remainder.
					int days = (int) (diff / (1000 * 60 * 60 * 24));
					if(diff%(1000 * 60 * 60 * 24)!=0)days+=1;
					i.setClass(UnDaochu_DJ.this, Export_DJ.class);
					// Export_DJ receives flag = 1 and the day count as intent extras.
					i.putExtra("flag", 1);
					i.putExtra("days", days);
					startActivity(i);
		        	this.finish();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same navigation as the back button, so both land on MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(UnDaochu_DJ.this, MainActivity.class);
        	startActivity(i);
        	this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
