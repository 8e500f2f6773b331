/*
 * Hosts two sync screens in one container: LAN_LoadFragment is shown first, and the radio group
 * swaps between it and CloudLoadFragment. Both the back button and the Back key start MainActivity
 * and finish this activity.
 */
package com.drareno.ckol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.drareno.ckol.fragment.CloudLoadFragment;
import com.drareno.ckol.fragment.LAN_LoadFragment;

/**
 * Hosts the sync screens: radio1 shows LAN (FTP) sync, radio2 cloud sync, in myFrameLayout.
 */
public class Ftp_Pref extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	RadioGroup group;
	ImageButton back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_pref_activity);
		group=(RadioGroup)findViewById(R.id.group);
		back=(ImageButton)findViewById(R.id.back);
		group.setOnCheckedChangeListener(this);
		back.setOnClickListener(this);
		show(new LAN_LoadFragment());
	}

	public void show(Fragment f){
		// replace() leaves only one fragment in the container. Each radio change creates a new
		// fragment instance, so nothing typed in the previous fragment is kept here.
		getSupportFragmentManager().beginTransaction().replace(R.id.myFrameLayout, f).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.radio1:
			show(new LAN_LoadFragment());
			break;
		case R.id.radio2:
			show(new CloudLoadFragment());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click returns to
		// MainActivity.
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
