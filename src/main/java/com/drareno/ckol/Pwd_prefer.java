/*
 * Password screen run as a step machine over two ints. flag, taken from the intent extra, picks
 * the mode, and position counts the steps within that mode. Mode 0 sets a password (enter, then
 * confirm). Mode 1 changes it (check the old one, enter a new one, confirm). Mode 2 checks the
 * stored password once. The password and the islogin flag live in the "config" preferences; the
 * stored value is whatever pwdhelper.createMD5 returns, and checks go through checkMD5. The cancel
 * button and the back key follow the same rules: step back one position, or open MainActivity from
 * the first step.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.helper.PwdHelper;

public class Pwd_prefer extends Activity implements View.OnClickListener{
	Button back,go;
	TextView text;
	SharedPreferences bp;
	EditText ed;
	String pwd1,pwd2;
	/**
	 * Step index within the current mode: it reaches at most 1 in mode 0 and at most 2 in mode 1,
	 * and it is not used in mode 2.
	 */
	int position=0;
	int flag=0;
	PwdHelper pwdhelper=new PwdHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_prefer);
		initControl();
		init();
	}
	
	public void initControl(){
		back=(Button)findViewById(R.id.cancel);
		go=(Button)findViewById(R.id.go);
		text=(TextView)findViewById(R.id.text);
		ed=(EditText)findViewById(R.id.pwd_ed);
		back.setOnClickListener(this);
		go.setOnClickListener(this);
	}
	
	public void init(){
		bp=this.getSharedPreferences("config", 0);
		// If the extra is missing, flag defaults to 0, the mode that sets a new password.
		flag=this.getIntent().getIntExtra("flag", 0);
		if (flag==0){
			text.setText("请输入新密码：");
		}else{
			text.setText("请输入原密码：");
		}
	}


	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch(v.getId()){
		case R.id.cancel:
			if (flag==0){
				switch(position){
				case 0:
					i.setClass(this, MainActivity.class);
					startActivity(i);
					finish();
					break;
				case 1:
					text.setText("请输入新密码：");
					ed.setText("");	
					position--;
					break;
				}
			}else if (flag==1){
				switch(position){
				case 0:
					i.setClass(this, MainActivity.class);
					startActivity(i);
					finish();
					break;
				case 1:
					text.setText("请输入原密码：");
					ed.setText("");	
					position--;
					break;
				case 2:
					text.setText("请输入新密码：");
					ed.setText("");	
					position--;
					break;
				}
			}else if (flag==2){
				bp.edit().putBoolean("islogin", true).commit();
				i.setClass(this, MainActivity.class);
				startActivity(i);
				finish();
			}
			break;
		case R.id.go:	
			if (flag==0){
				switch(position){
				case 0:
					pwd1=ed.getText().toString();
					// Length is the only check: six characters pass, five are rejected, and
					// position stays at 0.
					if (pwd1.length()<6){
						Toast.makeText(this, "密码至少为6位", Toast.LENGTH_SHORT).show();
						return;
					}
					text.setText("确认新密码：");
					ed.setText("");
					position++;
					break;
				case 1:
					pwd2=ed.getText().toString();
					// On a mismatch position does not change, so the next entry is compared again
					// against the pwd1 already kept.
					if (pwd2.equals(pwd1)){
						// Saving also writes islogin true, so finishing mode 0 or mode 1 always
						// leaves it true.
						bp.edit().putString("pwd", pwdhelper.createMD5(pwd1)).commit();
						bp.edit().putBoolean("islogin", true).commit();
						i.setClass(this, MainActivity.class);
						startActivity(i);
						finish();
					}else{
						Toast.makeText(this, "两次密码输入不一致，请重新输入。", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
			}else if (flag==1){
				switch(position){
				case 0:
					pwd1=ed.getText().toString();
					// If no password is stored, checkMD5 compares against the empty default.
					pwd2=bp.getString("pwd", "");
					if (pwdhelper.checkMD5(pwd1, pwd2)){
						text.setText("输入新密码：");
						ed.setText("");
						position++;
					}else{
						Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 1:
					// pwd1 is reused here: at step 0 it held the old password being checked, and
					// now it holds the new one.
					pwd1=ed.getText().toString();
					if (pwd1.length()<6){
						Toast.makeText(this, "密码至少为6位", Toast.LENGTH_SHORT).show();
						return;
					}
					text.setText("确认新密码：");
					ed.setText("");
					position++;
					break;
				case 2:
					pwd2=ed.getText().toString();
					if (pwd2.equals(pwd1)){
						bp.edit().putString("pwd", pwdhelper.createMD5(pwd1)).commit();
						bp.edit().putBoolean("islogin", true).commit();
						i.setClass(this, MainActivity.class);
						startActivity(i);
						finish();
					}else{
						Toast.makeText(this, "两次密码输入不一致，请重新输入。", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
			}else if (flag==2){
				// A single check: a match writes islogin false and leaves for MainActivity. A
				// wrong entry shows a toast and stays on the screen.
				pwd1=ed.getText().toString();
				pwd2=bp.getString("pwd", "");
				if (pwdhelper.checkMD5(pwd1, pwd2)){
					bp.edit().putBoolean("islogin", false).commit();
					i.setClass(this, MainActivity.class);
					startActivity(i);
					finish();
				}else{
					Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the cancel button step for step. Returning true consumes the key, so at an inner
		// step the screen moves back one step instead of closing.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent i=new Intent();
			if (flag==0){
				switch(position){
				case 0:
					i.setClass(this, MainActivity.class);
					startActivity(i);
					finish();
					break;
				case 1:
					text.setText("请输入新密码：");
					ed.setText("");	
					position--;
					break;
				}
			}else if (flag==1){
				switch(position){
				case 0:
					i.setClass(this, MainActivity.class);
					startActivity(i);
					finish();
					break;
				case 1:
					text.setText("请输入原密码：");
					ed.setText("");	
					position--;
					break;
				case 2:
					text.setText("请输入新密码：");
					ed.setText("");	
					position--;
					break;
				}
			}else if (flag==2){
				bp.edit().putBoolean("islogin", true).commit();
				i.setClass(this, MainActivity.class);
				startActivity(i);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
