package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * About screen (关于); back returns to MainActivity, whose tab comes back from MainActivity.where.
 */
public class Helper extends Activity implements View.OnClickListener{
	ImageButton back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		back=(ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	/** The text shown: the about text here, the how-to-use text in Helper_user. */
	protected int layout() {
		return R.layout.helper;
	}

	@Override
	public void onClick(View v) {
		Intent i=new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent i=new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
