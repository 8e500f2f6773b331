/*
 * Menu screen that routes to the custom-field captions and to the two operation-type lists. The
 * same Add_OperateType screen serves both lists, told apart by the "from" extra: 1 for stock-in
 * and 2 for stock-out. Every exit, including Back, starts a new activity and finishes this one, so
 * the next screen is reached by explicit intents rather than the back stack.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Settings hub of the Other tab: custom field captions (Parameter_Pref) and the stock-in/stock-out
 * operation types (Add_OperateType "from" 1/2). Those screens come back here.
 */
public class Parameter extends Activity implements View.OnClickListener{
	ImageButton back;
	LinearLayout res_layout,ruku_layout,chuku_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parameter);
		back=(ImageButton)findViewById(R.id.back);
		res_layout=(LinearLayout)findViewById(R.id.res_layout);
		ruku_layout=(LinearLayout)findViewById(R.id.ruku_layout);
		chuku_layout=(LinearLayout)findViewById(R.id.chuku_layout);
		back.setOnClickListener(this);
		res_layout.setOnClickListener(this);
		ruku_layout.setOnClickListener(this);
		chuku_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each of the four registered views sets a target class, so the intent always has a
		// component when it is started.
		Intent i=new Intent();
		switch(v.getId()){
		case R.id.back:
			i.setClass(this, MainActivity.class);
			break;
		case R.id.res_layout:
			i.setClass(this, Parameter_Pref.class);
			break;
		case R.id.ruku_layout:
			i.setClass(this, Add_OperateType.class);
			i.putExtra("from", 1);
			break;
		case R.id.chuku_layout:
			i.setClass(this, Add_OperateType.class);
			i.putExtra("from", 2);
			break;
		}
		startActivity(i);
		// Finishing here means the chosen screen must start Parameter again to return.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainActivity explicitly, so this screen leaves the stack as it does in
		// onClick.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent i=new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
