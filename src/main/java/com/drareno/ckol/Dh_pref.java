/*
 * Lets the user build or confirm a document number (dh) for the screen that opened it.
 * Add_DJ.op_type chooses both the one-letter prefix and which screen to return to. init fills the
 * fields from the "MyDB" preferences. When the rule is on, it checks start and ws through
 * EditHelper.GtDH_zore and builds dh as prefix + date + qbh + the helper's result. The checkbox
 * listener repeats that check and saves the settings. The listener is attached in initControl
 * before init runs, so setChecked calls in init, userule and notuserule can re-enter
 * onCheckedChanged.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.CheckEditWatcher;
import com.drareno.ckol.helper.EditHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Dh_pref extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	ImageButton back;
	Button ok;

	EditText dh, qbh, ws, start;
	TextView op_type, date, warn;
	SimpleDateFormat formatter;
	CheckBox use;
	String dateStr;
	SharedPreferences prefs;

	CheckEditWatcher cked = new CheckEditWatcher();
	EditHelper edhelper = new EditHelper();
	/**
	 * Built in a field initializer with this activity as context; it is used only when ok is
	 * pressed, to check dh.
	 */
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(Dh_pref.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dhrule);

		initControl();
		init();
	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);

		dh = (EditText) findViewById(R.id.eddh);
		qbh = (EditText) findViewById(R.id.qbh);
		start = (EditText) findViewById(R.id.start);

		ws = (EditText) findViewById(R.id.start_ws);
		op_type = (TextView) findViewById(R.id.operate_type);
		date = (TextView) findViewById(R.id.date);
		warn = (TextView) findViewById(R.id.warn);

		use = (CheckBox) findViewById(R.id.use);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);

		dh.addTextChangedListener(cked);
		qbh.addTextChangedListener(cked);

		use.setOnCheckedChangeListener(this);
	}

	public void init() {

		// The yyyyMMdd pattern gives an eight-digit string, which becomes the middle part of the
		// number built in init and onCheckedChanged.
		formatter = new SimpleDateFormat("yyyyMMdd");
		dateStr = formatter.format(new Date(System.currentTimeMillis()));

		date.setText(dateStr);

		// Cases 0 and 4 give R, 1 and 5 give C, 2 and 3 give P; any other value leaves the
		// layout's text unchanged.
		switch (Add_DJ.op_type) {
		case 0:
			op_type.setText("R");
			break;
		case 1:
			op_type.setText("C");
			break;
		case 2:
			op_type.setText("P");
			break;
		case 3:
			op_type.setText("P");
			break;
		case 4:
			op_type.setText("R");
			break;
		case 5:
			op_type.setText("C");
			break;

		}

		prefs = getSharedPreferences("MyDB", MODE_PRIVATE);

		// Defaults to true, so a fresh install starts with the rule on, start "1" and width "4".
		// The stored values are shown either way, so the rule can be turned back on as it was.
		qbh.setText(prefs.getString("qbh", ""));
		start.setText(prefs.getString("start", "1"));
		ws.setText(prefs.getString("ws", "4"));
		// These setChecked calls also run onCheckedChanged whenever the box state actually
		// changes, because the listener is already attached.
		if (!prefs.getBoolean("dh_pref", true)) {
			notuserule();

		} else {
			userule();
			// Empty start or ws cannot be checked, so the rule is switched off. Unchecking the box
			// fires onCheckedChanged(false), which stores dh_pref=false and unlocks the fields.
			if (!start.getText().toString().equals("") && !ws.getText().toString().equals(""))
			{	
				String str = edhelper.GtDH_zore(start.getText().toString(), 
						ws.getText().toString());
				
				// The toasts show that fu means a negative start or width and chang means start is
				// longer than the width. Any other result is used as the number's suffix.
				if(str.equals("fu"))
				{
					use.setText("未启用");
					use.setChecked(false);
					Toast.makeText(Dh_pref.this, "起始编号和位数不能为负数", Toast.LENGTH_SHORT)
					.show();
				}
				else if(str.equals("chang"))
				{
					use.setText("未启用");
					use.setChecked(false);
					Toast.makeText(Dh_pref.this, "起始编号的长度大于位数", Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					// Each put is committed separately. The same start text is stored under
					// ruku_start, chuku_start, check_start and start.
					prefs.edit().putBoolean("dh_pref", true).commit();
					prefs.edit().putString("qbh", qbh.getText().toString()).commit();
					prefs.edit().putString("ruku_start", start.getText().toString())
							.commit();
					prefs.edit().putString("chuku_start", start.getText().toString())
							.commit();
					prefs.edit().putString("check_start", start.getText().toString())
							.commit();
					prefs.edit().putString("start", start.getText().toString()).commit();
					prefs.edit().putString("ws", ws.getText().toString()).commit();
					// Example: op_type 1 with qbh "A" gives "C", then the eight-digit date, then
					// "A", then the string from GtDH_zore.
					dh.setText(op_type.getText().toString() + date.getText().toString()
							+ qbh.getText().toString() + str);
				}
					
			}
			else 
			{
				use.setText("未启用");
				use.setChecked(false);
				Toast.makeText(Dh_pref.this, "起始编号和位数不能为空", Toast.LENGTH_SHORT)
						.show();		
			}

		}

		// A non-empty dh extra takes priority and overwrites any number the rule built above.
		String DH = this.getIntent().getStringExtra("dh");
		if (DH != null && !DH.equals("")) {
			dh.setText(DH);
		}

	}

	/**
	 * While the rule is on, the three inputs are read-only. To edit them the user must uncheck the
	 * box, which stores dh_pref=false.
	 */
	public void userule() {
		qbh.setEnabled(false);
		start.setEnabled(false);
		ws.setEnabled(false);

		use.setText("启用");
		use.setChecked(true);

	}

	public void notuserule() {
		qbh.setEnabled(true);
		start.setEnabled(true);
		ws.setEnabled(true);

		use.setText("未启用");
		use.setChecked(false);
	}

	/**
	 * The hardware back key goes to the same screen as the back button, chosen by Add_DJ.op_type.
	 * It sends save=1 but no dh extra.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent();
			if (Add_DJ.op_type == 2) {
				i.setClass(Dh_pref.this, Check_DJ.class);
			} else if (Add_DJ.op_type == 0 || Add_DJ.op_type == 1) {
				i.setClass(Dh_pref.this, Add_DJ.class);

			} else if (Add_DJ.op_type == 3 || Add_DJ.op_type == 4
					|| Add_DJ.op_type == 5) {
				i.setClass(Dh_pref.this, Alter_DJ.class);
			}

			i.putExtra("save", 1);
			startActivity(i);
			finish();

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:

			if (Add_DJ.op_type == 2) {
				i.setClass(Dh_pref.this, Check_DJ.class);
			} else if (Add_DJ.op_type == 0 || Add_DJ.op_type == 1) {
				i.setClass(Dh_pref.this, Add_DJ.class);

			} else if (Add_DJ.op_type == 3 || Add_DJ.op_type == 4
					|| Add_DJ.op_type == 5) {
				i.setClass(Dh_pref.this, Alter_DJ.class);
			}

			i.putExtra("save", 1);
			startActivity(i);
			finish();
			break;
		case R.id.ok:

			// A false result from check_DH means the number is already used. The screen stays open
			// with a warning and nothing is sent back.
			if (dm_op.check_DH(dh.getText().toString()) == false) {

				warn.setText("单号已存在，请检查");

				return;
			}

			// Sends the current dh text, whether it was built, passed in or typed, along with
			// save=1.
			i.putExtra("dh", dh.getText().toString());
			i.putExtra("save", 1);
			if (Add_DJ.op_type == 2) {
				i.setClass(Dh_pref.this, Check_DJ.class);
			} else if (Add_DJ.op_type == 0 || Add_DJ.op_type == 1) {
				i.setClass(Dh_pref.this, Add_DJ.class);

			} else if (Add_DJ.op_type == 3 || Add_DJ.op_type == 4
					|| Add_DJ.op_type == 5) {
				i.setClass(Dh_pref.this, Alter_DJ.class);
			}

			startActivity(i);
			finish();
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box validates and saves. A failed check unchecks the box, which re-enters
		// this method with isChecked false.
		if (isChecked) {
			if (!start.getText().toString().equals("") && !ws.getText().toString().equals(""))
			{
				String str = edhelper.GtDH_zore(start.getText().toString(), 
						ws.getText().toString());
				
				if(str.equals("fu"))
				{
					use.setText("未启用");
					use.setChecked(false);
					Toast.makeText(Dh_pref.this, "起始编号和位数不能为负数", Toast.LENGTH_SHORT)
					.show();
				}
				else if(str.equals("chang"))
				{
					use.setText("未启用");
					use.setChecked(false);
					Toast.makeText(Dh_pref.this, "起始编号的长度大于位数", Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					prefs.edit().putBoolean("dh_pref", true).commit();
					prefs.edit().putString("qbh", qbh.getText().toString()).commit();
					prefs.edit().putString("ruku_start", start.getText().toString())
							.commit();
					prefs.edit().putString("chuku_start", start.getText().toString())
							.commit();
					prefs.edit().putString("check_start", start.getText().toString())
							.commit();
					prefs.edit().putString("start", start.getText().toString()).commit();
					prefs.edit().putString("ws", ws.getText().toString()).commit();
					// Called only after the values are saved. Its setChecked(true) does not fire
					// the listener again, because the box is already checked.
					userule();
					dh.setText(op_type.getText().toString() + date.getText().toString()
							+ qbh.getText().toString() + str);
				}
			}

			else 
			{
				use.setText("未启用");
				use.setChecked(false);
				Toast.makeText(Dh_pref.this, "起始编号和位数不能为空", Toast.LENGTH_SHORT)
						.show();
				
			}
			
	
		} else {
			// Turning the rule off only writes the flag and unlocks the inputs; dh keeps its
			// current text.
			prefs.edit().putBoolean("dh_pref", false).commit();
			notuserule();

		}

	}
}
