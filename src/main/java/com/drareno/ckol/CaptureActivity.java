package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Stand-in for the camera barcode scanner: the code is typed by hand. OK starts the caller named
 * by "from" (0 HpInfo_List, 1 Add, 2 Ruku_op, 4 Check_op) again with "bar"; cancel goes back
 * without it.
 */
public class CaptureActivity extends Activity implements View.OnClickListener{
	EditText ed;
	Button ok,cancel;
	int from=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ed=(EditText)findViewById(R.id.ed);
		ok=(Button)findViewById(R.id.ok);
		cancel=(Button)findViewById(R.id.cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		from=getIntent().getIntExtra("from", 0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			back(ed.getText().toString());
			break;
		case R.id.cancel:
			back(null);
			break;
		}
	}

	/**
	 * Add restores its saved form only with a non-null "lb_flag"; Check_op keeps its goods only
	 * with "save" 1, and a "bar" replaces them anyway.
	 */
	public void back(String bar){
		Intent i=new Intent();
		switch(from){
		case 0:
			i.setClass(this, HpInfo_List.class);
			break;
		case 1:
			i.setClass(this, Add.class);
			i.putExtra("lb_flag", "scan");
			break;
		case 2:
			i.setClass(this, Ruku_op.class);
			break;
		case 4:
			i.setClass(this, Check_op.class);
			if (bar==null){
				i.putExtra("save", 1);
			}
			break;
		}
		if (bar!=null){
			i.putExtra("bar", bar);
		}
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
