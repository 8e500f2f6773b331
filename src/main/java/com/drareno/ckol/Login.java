/*
 * Starts the app by storing the screen size in static fields and reading the "config" preferences.
 * It then either opens MainActivity at once or shows a password form first. The password is
 * checked against the stored "pwd" value through PwdHelper, and start() finishes this activity so
 * it leaves the back stack.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drareno.ckol.helper.PwdHelper;

/**
 * Launcher: records the screen size, asks for the password when config "islogin" is on, then
 * opens MainActivity.
 */
public class Login extends Activity implements View.OnClickListener{
	public static int Width;
	public static int Height;
	public static boolean isdateup;
	SharedPreferences bp;
	EditText ed;
	Button ok;
	PwdHelper pwdhelper=new PwdHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width=dm.widthPixels;
		Height=dm.heightPixels;
		isdateup=true;
		bp=getSharedPreferences("config", MODE_PRIVATE);
		// When the flag is missing or false, the layout is never inflated, so ed and ok stay null
		// and onClick can't run.
		if (!bp.getBoolean("islogin", false)){
			start();
			return;
		}
		setContentView(R.layout.login);
		ed=(EditText)findViewById(R.id.pwd);
		ok=(Button)findViewById(R.id.logok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no saved password, the typed text is compared against "".
		if (pwdhelper.checkMD5(ed.getText().toString(), bp.getString("pwd", ""))){
			start();
		}else{
			Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
		}
	}

	public void start(){
		MainActivity.where=0;
		Intent i=new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
