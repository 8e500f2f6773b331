/*
 * Shows a menu of five buttons for stock-in documents. Each button opens another screen and then
 * finishes this one. The mode is passed either as an intent extra or through static fields of the
 * target activity. init fetches the most recent document with Gt_movem_last and shows its mvdh on
 * b2. b2 opens that document only when one was found. Umeng analytics is notified on resume and
 * pause.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ruku extends Activity implements View.OnClickListener{
	Button b1; 
	Button b2;
	Button b3;
	Button b4;
	Button b5;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	List<Map<String, Object>> ls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruku);
		initControl();
		init();
    }
    public void initControl(){
    	b1 = (Button)findViewById(R.id.b1);
    	b2 = (Button)findViewById(R.id.b2);
    	b3 = (Button)findViewById(R.id.b3);
    	b4 = (Button)findViewById(R.id.b4);
    	b5 = (Button)findViewById(R.id.b5);
    	b1.setOnClickListener(this);
    	b2.setOnClickListener(this);
    	b3.setOnClickListener(this);
    	b4.setOnClickListener(this);
    	b5.setOnClickListener(this);
    }
    public void init(){
    	ls = new ArrayList<Map<String,Object>>();
    	String[] columns = {"mvdh","hpm_id"};
    	// Replaces the empty list created just above. Only row 0 is ever read, as the last
    	// document.
    	ls = dm_op.Gt_movem_last(columns, "1");
    	if(ls.size()==0)
    		b2.setText("上一笔单据\n无单据");
    	else
    		b2.setText("上一笔单据\n"+ ls.get(0).get("mvdh"));
    	b1.setText("新建\n入库单据");
    	b1.setTextSize(18);
    	b5.setText("历史入库单据");
    	b4.setText("未导出的单据");
    	b3.setText("入库明细");    	
    }	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch(v.getId()) {
		case R.id.b1: 
			i.setClass(Ruku.this, Add_DJ.class);
			i.putExtra("op_type", 0);
			startActivity(i);
        	this.finish();
			break;
		case R.id.b2: 	
			// ls is filled in init during onCreate, so this size check is what guards the get(0)
			// below.
			if(ls.size()!=0){
				i.setClass(Ruku.this, DJ_last.class);
				// Static fields are set before startActivity so the target can read them when it
				// is created. Being static, they keep their value for later launches too.
				DJ_last.id = (String) ls.get(0).get("hpm_id");
				DJ_last.op =1;
				startActivity(i);
				this.finish();
			}
			break;	
		case R.id.b5:  				
			i.setClass(Ruku.this, History_DJ.class);
			History_DJ.flag = 1;
			startActivity(i);
			this.finish();
			break;
		case R.id.b4: 			
			i.setClass(Ruku.this, UnDaochu_DJ.class);
			// from = 1 makes UnDaochu_DJ show the stock-in title and query its stock-in documents.
			UnDaochu_DJ.from=1;
			startActivity(i);
        	this.finish();
			break;
		case R.id.b3: 			
			i.setClass(Ruku.this, Moved_DJ.class);
			Moved_DJ.from=1;
			startActivity(i);
        	this.finish();
			break;
		default:
			break;
		}		
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // MobclickAgent.onResume and onPause are called as a pair so that the library can time
	    // each visit to this screen.
	    MobclickAgent.onResume(this);	
	}
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
