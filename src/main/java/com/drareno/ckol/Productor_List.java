/*
 * Product hub screen: five buttons show counts from DataBaseMethod, and each one opens another
 * screen and finishes this one. onCreate binds the buttons, fills their labels and may then start
 * an update check. HpInfo_List is used for three lists, chosen by the "list" extra: 0 from b1, 1
 * from b4 and 2 from b5, each matching the count shown on that button. b3 sends "from" = 1 to
 * LB_chose.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drareno.ckol.database.DataBaseMethod;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class Productor_List extends Activity implements
		android.view.View.OnClickListener {
	DataBaseMethod dbth;
	Button b1, b2, b3, b4,b5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruku);
		initControl();
		init();
		// Login.isdateup is a static flag shared with other classes. The update check runs only
		// while it is true, and it is allowed on any network because the wifi-only limit is turned
		// off first.
		if (Login.isdateup) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(getParent());
		}
		// Dialog statuses 6 and 7 clear the shared flag, so later runs of onCreate skip the check.
		// Any other status leaves the flag set.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 6:
					Login.isdateup = false;
					break;
				case 7:
					Login.isdateup = false;
					break;
				default:
					break;
				}
			}
		});
	}

	public void initControl() {
		b1 = (Button) findViewById(R.id.b1);
		b2 = (Button) findViewById(R.id.b2);
		b3 = (Button) findViewById(R.id.b3);
		b4 = (Button) findViewById(R.id.b4);
		b5= (Button) findViewById(R.id.b5);
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);
		b5.setOnClickListener(this);
	}

	public void init() {
		b2.setText("新增货品");
		dbth = new DataBaseMethod(this);
		// The counts are queried once, in init, so the labels do not change while this activity
		// instance stays open.
		b1.setText("货品列表\n\n共" + dbth.GethpAmount()+ "种货品");
		b4.setText("库存不足(" + dbth.GethpAmount_XX()+ "件)");
		b5.setText("库存过多(" + dbth.GethpAmount_SX()+ "件)");
		b3.setText("按类型检索");
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.b1:
			i.setClass(Productor_List.this, HpInfo_List.class);
			i.putExtra("list", 0);
			startActivity(i);
			finish();
			break;
		case R.id.b2:
			i.setClass(Productor_List.this, Add.class);
			startActivity(i);
			finish();
			break;
		case R.id.b3:
			i.setClass(Productor_List.this, LB_chose.class);
			i.putExtra("from", 1);
			startActivity(i);
			finish();
			break;
		case R.id.b4:
			i.setClass(Productor_List.this, HpInfo_List.class);
			i.putExtra("list", 1);
			startActivity(i);
			finish();
			break;
		case R.id.b5:
			i.setClass(Productor_List.this, HpInfo_List.class);
			i.putExtra("list", 2);
			startActivity(i);
			finish();
			break;
		}
	}



}
