/*
 * Settings screen for cloud sync through a Baidu account. Four toggles each store one boolean in
 * the "config" preferences, and the login and cancel buttons drive Frontia authorization. onCreate
 * must run initControl before init, because init sets the views' checked state and visibility.
 * init restores the toggles, initializes Frontia with app_key and requests authorization right
 * away. The success callback, written out again for the login button, switches between a signed-in
 * layout (username row and cancel button) and a signed-out one (prompt text and login button).
 * Back, from the header button or the hardware key, opens MainActivity and finishes this screen.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;

import java.util.ArrayList;

public class PCS_pref extends Activity implements View.OnClickListener{
	/**
	 * Set in init from Frontia.getAuthorization(). onClick uses it for the login and cancel
	 * buttons, so those clicks rely on init having run.
	 */
	private FrontiaAuthorization authorization;
	private ToggleButton dj,hp,dw,db;
	private Button login,cancel,butview;
	private ImageButton back;
	private LinearLayout username;
	private TextView name,text;
	private SharedPreferences sp;
	private String app_key="YOUR_BAIDU_API_KEY";
	/**
	 * Scopes passed to every authorize call. init fills it with two entries once per activity
	 * instance.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yun_pref);
		initControl();
		init();
	}
	
	public void initControl(){
		username=(LinearLayout)findViewById(R.id.username);
		name=(TextView)findViewById(R.id.name);
		text=(TextView)findViewById(R.id.text);
		dj=(ToggleButton)findViewById(R.id.dj_but);
		hp=(ToggleButton)findViewById(R.id.hp_but);
		dw=(ToggleButton)findViewById(R.id.dw_but);
		db=(ToggleButton)findViewById(R.id.db_but);
		login=(Button)findViewById(R.id.login);
		cancel=(Button)findViewById(R.id.cancel);
		butview=(Button)findViewById(R.id.butview);
		back=(ImageButton)findViewById(R.id.back);
		// The layout starts signed out: the username row stays hidden until an authorization
		// callback returns a non-null account.
		username.setVisibility(View.GONE);
		dj.setOnClickListener(this);
		hp.setOnClickListener(this);
		dw.setOnClickListener(this);
		db.setOnClickListener(this);
		login.setOnClickListener(this);
		cancel.setOnClickListener(this);
		butview.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	public void init(){
		// Pwd_prefer opens the same "config" file. The four toggle keys default to false, so with
		// nothing stored every toggle starts off.
		sp=this.getSharedPreferences("config", MODE_PRIVATE);
		list.add("basic");
	    list.add("netdisk");
	    boolean is=sp.getBoolean("isdj", false);
	    dj.setChecked(is);
	    is=sp.getBoolean("ishp", false);
	    hp.setChecked(is);
	    is=sp.getBoolean("isdw", false);
	    dw.setChecked(is);
	    is=sp.getBoolean("isdb", false);
	    db.setChecked(is);
		// Frontia is initialized here, before getAuthorization is called. The authorize call that
		// follows runs when the screen opens, not only when the login button is pressed.
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		Frontia.init(PCS_pref.this.getApplicationContext(), app_key);
		authorization = Frontia.getAuthorization();
		authorization.authorize(
				PCS_pref.this,
				FrontiaAuthorization.MediaType.BAIDU.toString(),
				list, 
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onSuccess(FrontiaUser account) {
						Frontia.setCurrentAccount(account);
						// A successful callback with a null account is treated as signed out,
						// which brings back the prompt text and the login button.
						if (account!=null){
							username.setVisibility(View.VISIBLE);
							text.setVisibility(View.GONE);
							login.setVisibility(View.GONE);
							cancel.setVisibility(View.VISIBLE);
							name.setText(account.getName());
						}else{
							username.setVisibility(View.GONE);
							text.setVisibility(View.VISIBLE);
							login.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int errCode, String errMsg) {
						 Toast.makeText(PCS_pref.this.getBaseContext(), "登录百度账号失败，请返回重新尝试登录", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The layout switches to signed out only when clearing returns true. On false the
			// screen keeps showing the account name.
			if (authorization.clearAllAuthorizationInfos()){
					username.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					login.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
			}	
			break;
		case R.id.login:
			// Same scopes and account handling as the request in init; only onCancel differs, by
			// showing a toast.
			authorization.authorize(
					PCS_pref.this,
					FrontiaAuthorization.MediaType.BAIDU.toString(),
					list, 
					new FrontiaAuthorizationListener.AuthorizationListener() {
						@Override
						public void onSuccess(FrontiaUser account) {
							Frontia.setCurrentAccount(account);
							if (account!=null){
								username.setVisibility(View.VISIBLE);
								text.setVisibility(View.GONE);
								login.setVisibility(View.GONE);
								cancel.setVisibility(View.VISIBLE);
								name.setText(account.getName());
							}else{
								username.setVisibility(View.GONE);
								text.setVisibility(View.VISIBLE);
								login.setVisibility(View.VISIBLE);
								cancel.setVisibility(View.GONE);
							}
						}
						@Override
						public void onFailure(int errCode, String errMsg) {
							 Toast.makeText(PCS_pref.this.getBaseContext(), "登录百度账号失败，请返回重新尝试登录", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							 Toast.makeText(PCS_pref.this.getBaseContext(), "请返回重新尝试登录", Toast.LENGTH_SHORT).show(); 
						}});
			break;
		case R.id.dj_but:
			// The toggle has already flipped when onClick runs, so isChecked() gives the new
			// state. commit() writes it synchronously before the toast.
			sp.edit().putBoolean("isdj", dj.isChecked()).commit();
			if (dj.isChecked()){
				Toast.makeText(this, "开启单据自动同步", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "关闭单据自动同步", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.hp_but:
			// Same pattern as the isdj toggle, stored under ishp.
			sp.edit().putBoolean("ishp", hp.isChecked()).commit();
			if (hp.isChecked()){
				Toast.makeText(this, "开启货品自动同步", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "关闭货品自动同步", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dw_but:
			// Same pattern again, stored under isdw.
			sp.edit().putBoolean("isdw", dw.isChecked()).commit();
			if (dw.isChecked()){
				Toast.makeText(this, "开启往来单位自动同步", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "关闭往来单位自动同步", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.db_but:
			// Same pattern again, stored under isdb.
			sp.edit().putBoolean("isdb", db.isChecked()).commit();
			if (db.isChecked()){
				Toast.makeText(this, "开启备份自动同步", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "关闭备份自动同步", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.butview:
			// BaiduPCS is started without finishing this activity, so it stays on the back stack.
			startActivity(new Intent(PCS_pref.this, BaiduPCS.class));
			break;
		case R.id.back:
			Intent i = new Intent(PCS_pref.this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key like the header back button: it starts MainActivity and finishes
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(PCS_pref.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
