/*
 * Collects an export file name and a unit's contact details, then hands off to Export_DW_chose to
 * pick the units to export. The public static fields carry the typed values between the two
 * screens. When Export_DW_chose returns with the "back" extra set to 1, onCreate refills the form
 * from those statics instead of keeping the new default. Pressing ok builds the target path under
 * external storage, refuses an empty or already existing file name, saves the form into the
 * statics and only then opens the chooser, which reads spath and sname from here.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Export_DW extends Activity implements View.OnClickListener
{

	ImageButton back;
	Button ok;
	ImageButton del_all;
	TextView warn;
	EditText path;
	EditText fax;
	EditText yb;
	EditText lxr;
	EditText qq;
	EditText bz;
	EditText net;
	EditText mc;
	EditText addr;
	EditText phone;
	EditText tel;
	EditText email;

	/**
	 * Full export path, set on ok as externalStorage + "/drareno/导出/" + name + ".xls";
	 * Export_DW_chose writes the file here.
	 */
	public static String spath;
	/**
	 * Bare file name without folder or extension; Export_DW_chose also uses it to name the cloud
	 * copy.
	 */
	public static String sname;
	public static String smc;
	public static String saddr;
	public static String sfax;
	public static String syb;
	public static String snet;
	public static String slxr;
	public static String sphone;
	public static String stel;
	public static String sqq;
	public static String semail;
	public static String sbz;
	SimpleDateFormat formatter;
	/**
	 * True until the first touch on the name field, so only that first touch clears the default
	 * name.
	 */
	boolean flag = true;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.export_dw);
		sp = this.getSharedPreferences("MyDB", Context.MODE_PRIVATE);
		initControl();

		Intent i = getIntent();
		// Only the chooser's back paths set "back" to 1; any other start keeps the fresh
		// timestamped default from initControl.
		if (1 == i.getIntExtra("back", 0))
		{
			path.setText(sname);
			setEdit();
		}

	}

	public void initControl()
	{
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		del_all = (ImageButton) findViewById(R.id.del_all);
		warn = (TextView) findViewById(R.id.warn);
		// The layout id "name" holds the export file name, not the unit name, which is in
		// "dwname".
		path = (EditText) findViewById(R.id.name);
		mc = (EditText) findViewById(R.id.dwname);
		addr = (EditText) findViewById(R.id.addr);
		fax = (EditText) findViewById(R.id.fax);
		yb = (EditText) findViewById(R.id.yb);
		net = (EditText) findViewById(R.id.net);
		lxr = (EditText) findViewById(R.id.lxr);
		phone = (EditText) findViewById(R.id.phone);
		tel = (EditText) findViewById(R.id.tel);
		qq = (EditText) findViewById(R.id.qq);
		email = (EditText) findViewById(R.id.email);
		bz = (EditText) findViewById(R.id.bz);
		warn.setVisibility(View.GONE);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		del_all.setOnClickListener(this);
		path.setOnTouchListener(edittouch);

		formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The default name is "DW_" plus a yyyyMMdd_HHmmss timestamp, with "_" and the "qbh"
		// preference appended when that is non-empty; with qbh "A1" it ends in "_A1".
		String qbh = sp.getString("qbh", "");
		if (qbh == null || (qbh != null && qbh.equals("")))
		{
			path.setText("DW_"
					+ formatter.format(new Date(System.currentTimeMillis())));
		}
		else
		{
			path.setText("DW_"
					+ formatter.format(new Date(System.currentTimeMillis()))
					+ "_" + qbh);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			Intent i = new Intent(Export_DW.this, com.drareno.ckol.MainActivity.class);
			startActivity(i);
			Export_DW.this.finish();
			break;
		case R.id.ok:
			// spath is set before the empty-name check, so check_Name always tests the path for
			// the current text.
			spath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/drareno/导出/"
					+ path.getText().toString()
					+ ".xls";
			sname = path.getText().toString();

			if (sname.equals(""))
			{
				Toast.makeText(Export_DW.this, "导出文件名不能为空",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// An existing file of that name blocks the export and reveals the warning text
				// hidden in initControl.
				if (check_Name())
				{
					// saveEdit must run before the chooser starts, because the chooser and a later
					// return read the statics.
					saveEdit();
					Intent i2 = new Intent(Export_DW.this, com.drareno.ckol.Export_DW_chose.class);
					startActivity(i2);
					Export_DW.this.finish();
				}
				else
				{
					warn.setVisibility(View.VISIBLE);
				}
			}

			break;
		case R.id.del_all:
			// Clears only the contact fields; the file name is left as it is.
			initEdit();
			break;
		}
	}

	public void initEdit()
	{
		mc.setText("");
		addr.setText("");
		fax.setText("");
		yb.setText("");
		net.setText("");
		lxr.setText("");
		phone.setText("");
		tel.setText("");
		qq.setText("");
		email.setText("");
		bz.setText("");
	}

	public void saveEdit()
	{
		sname = path.getText().toString();
		smc = mc.getText().toString();
		saddr = addr.getText().toString();
		sfax = fax.getText().toString();
		syb = yb.getText().toString();
		snet = net.getText().toString();
		slxr = lxr.getText().toString();
		sphone = phone.getText().toString();
		stel = tel.getText().toString();
		sqq = qq.getText().toString();
		semail = email.getText().toString();
		sbz = bz.getText().toString();
	}

	public void setEdit()
	{
		path.setText(sname);
		mc.setText(smc);
		addr.setText(saddr);
		fax.setText(sfax);
		yb.setText(syb);
		net.setText(snet);
		lxr.setText(slxr);
		phone.setText(sphone);
		tel.setText(stel);
		qq.setText(sqq);
		email.setText(semail);
		bz.setText(sbz);
	}

	 public boolean check_Name()
	 {
	 // Depends on spath having been set in onClick; returns true only when no file exists at that
	 // path.
	 File file=new File(spath);
	 if(file.exists())
	 {
	 return false;
	 }
	 else
	 {
	 return true;
	 }
	
	 }

	private View.OnTouchListener edittouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case android.view.MotionEvent.ACTION_DOWN:
				if (flag)
				{
					// The flag is per instance, so after a restore the first touch still clears
					// the restored name.
					flag = false;
					path.setText("");
				}

				break;
			}
			// Returning false lets the EditText still handle the touch and take focus and the
			// cursor.
			return false;
		}
	};

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent i = new Intent(Export_DW.this, com.drareno.ckol.MainActivity.class);
				startActivity(i);
				Export_DW.this.finish();
		 }
		 // The back key opens MainActivity and finishes, then still passes the event to the
		 // default handling.
		 return super.onKeyDown(keyCode, event);
	 }

}
