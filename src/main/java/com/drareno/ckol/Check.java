/*
 * Menu screen that looks up the latest movem record, shows its mvdh on b2, and sends each button
 * to another activity. Before starting DJ_last, UnDaochu_DJ or History_DJ it sets static fields on
 * those classes, and every route finishes this activity. MobclickAgent is told of each resume and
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

public class Check extends Activity implements View.OnClickListener {
	Button b1,b2,b3,b5,b6;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	List<Map<String, Object>> ls;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check);
		initControl();
		init();
	}

	
	public void initControl() {
		b1 = (Button) this.findViewById(R.id.b1);
		b2 = (Button) this.findViewById(R.id.b2);
		b3 = (Button) this.findViewById(R.id.b3);
		b5 = (Button) this.findViewById(R.id.b5);
		b6 = (Button) this.findViewById(R.id.b6);
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b5.setOnClickListener(this);
		b6.setOnClickListener(this);
	}
	
	public void init() {
		ls = new ArrayList<Map<String,Object>>();
		// Only row 0 of the result is used. An empty result puts fixed text on b2 and makes b2 do
		// nothing when tapped.
		ls = dm_op.Gt_movem_last(new String[] { "mvdh",
				"hpm_id" },"0");
		if (ls.size() == 0)
			b2.setText("上一笔单据\n无单据"  );
		else
			b2.setText("上一笔单据\n"+ ls.get(0).get("mvdh"));
		b1.setText("新建\n盘点单据");
		b1.setTextSize(18);
		b6.setText("历史盘点单据");
		b5.setText("未导出的单据");
		b3.setText("盘点明细");
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.b1:
			i.setClass(Check.this, Check_DJ.class);
			startActivity(i);
			finish();
			break;
		case R.id.b2:
			if(ls.size()!=0) {
				i.setClass(Check.this, DJ_last.class);
				// id and op are static fields, set before startActivity so they hold the values
				// when DJ_last starts.
				DJ_last.id = (String) ls.get(0).get("hpm_id");
				DJ_last.op=0;
				startActivity(i);
				finish();
			}
			break;
		case R.id.b3:
			i.setClass(Check.this, Moved_Check.class);
			startActivity(i);
			finish();
			break;
		
		case R.id.b5:
			i.setClass(Check.this, UnDaochu_DJ.class);
			UnDaochu_DJ.from=0;
			startActivity(i);
			finish();
			break;
		case R.id.b6:
			i.setClass(Check.this, History_DJ.class);
			History_DJ.flag = 0;
			startActivity(i);
			finish();
			break;
		

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

}
