/*
 * Lists stock check records in a date range with the gain or shortfall for each line and totals
 * for both. onCreate runs initControl, then init, which loads today's records. A search reloads
 * for the dates on the two buttons. Each record from search_moved is filled out with the header's
 * number, date and handler from Gt_Movem and the product's code, name and spec from Gethp. Then
 * setAdapter shows the list and setTextView sums the profit and lose columns, so the loop has to
 * fill those keys first. The back icon and the back key both start MainActivity and finish this
 * screen.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Moved_Check extends Activity implements View.OnClickListener {
	TextView knum, ynum;
	ListView list;
	ImageButton search, back;
	/**
	 * The order must match the view id array in setAdapter, since SimpleAdapter pairs keys and ids
	 * by position.
	 */
	String[] listKeys = { "mvdh", "mvdt", "hpbm", "hpmc", "ggxh", "bzkc",
			"msl", "profit", "lose", "jbr" };
	/**
	 * Columns requested from search_moved; mid and hpid are the keys used for the header and
	 * product lookups.
	 */
	String[] moveKeys = { "mid", "msl", "hpid", "bzkc" };
	String[] movemKeys = { "mvdh", "mvdt", "jbr" };
	String[] hpKeys = { "hpmc", "hpbm", "ggxh" };
	/**
	 * records is the list the adapter shows; the other two hold only the last lookup made in the
	 * loop.
	 */
	List<Map<String, Object>> records, movementRecords, productRecords;
	// 声明本类的数据库辅助类对象
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DataBaseMethod dm = new DataBaseMethod(this);

	Calendar calendar;
	Button dt1, dt2;
	SimpleDateFormat formatter;// 声明时间格式函数对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moved_check);
		// initControl must come first, since init writes to dt1 and dt2 and fills the list.
		initControl();
		init();
	}

	// 初始界面
	public void initControl() {
		list = (ListView) findViewById(R.id.list);
		search = (ImageButton) findViewById(R.id.search);
		ynum = (TextView) findViewById(R.id.ynum);
		knum = (TextView) findViewById(R.id.knum);
		back = (ImageButton) findViewById(R.id.back);
		dt1 = (Button) findViewById(R.id.dt1);
		dt2 = (Button) findViewById(R.id.dt2);
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
	}

	public void init() {
		records = new ArrayList<Map<String, Object>>();
		movementRecords = new ArrayList<Map<String, Object>>();
		productRecords = new ArrayList<Map<String, Object>>();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dt = formatter.format(new Date(System.currentTimeMillis()));
		dt1.setText(dt);
		dt2.setText(dt);

		// Both range ends are today's date, in the same yyyy-MM-dd form the date buttons show.
		records = dm_op.search_moved(moveKeys, 0, dt, dt);
		for (int i = 0; i < records.size(); i++) {
			String msl = (String) records.get(i).get("msl");
			String bzkc = (String) records.get(i).get("bzkc");
			// Parsing through BigDecimal makes the subtraction exact before it turns into a float;
			// a non-numeric or empty string throws NumberFormatException.
			BigDecimal b1 = new BigDecimal(bzkc);
			BigDecimal b2 = new BigDecimal(msl);
			float f = b1.subtract(b2).floatValue();
			// f is bzkc minus msl. For bzkc 10 and msl 8, f is 2, so lose gets "2.0". For bzkc 5
			// and msl 8, f is -3, so profit gets "3.0". Equal values leave both empty.
			if (f == 0) {
				records.get(i).put("profit", "");
				records.get(i).put("lose", "");
			} else if (f > 0) {
				records.get(i).put("profit", "");
				records.get(i).put("lose", String.valueOf(f));
			} else if (f < 0) {
				records.get(i).put("profit", String.valueOf(Math.abs(f)));
				records.get(i).put("lose", "");
			} else {
				records.get(i).put("profit", "");
				records.get(i).put("lose", "");
			}

			// Only the first row of the header lookup is used; an empty result throws on get(0).
			movementRecords = dm_op.Gt_Movem((String) records.get(i).get("mid"), movemKeys);

			records.get(i).put("mvdh", (String) movementRecords.get(0).get("mvdh"));
			// Keeps the first ten characters, the length of a yyyy-MM-dd date, so a shorter stored
			// value throws.
			records.get(i).put("mvdt", ((String) movementRecords.get(0).get("mvdt")).substring(0, 10));
			records.get(i).put("jbr", (String) movementRecords.get(0).get("jbr"));

			// Product code, name and spec also come from the first row only.
			productRecords = dm.Gethp(hpKeys, (String) records.get(i).get("hpid"));

			records.get(i).put("hpbm", (String) productRecords.get(0).get("hpbm"));
			records.get(i).put("hpmc", (String) productRecords.get(0).get("hpmc"));
			records.get(i).put("ggxh", (String) productRecords.get(0).get("ggxh"));
		}
		setAdapter();
		setTextView();
	}

	// Adapter
	public void setAdapter() {
		// Each list row uses moved_check_item, with listKeys[n] shown in the nth id, for example
		// "msl" in snum and "bzkc" in znum.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, records, R.layout.moved_check_item, listKeys,
				new int[] { R.id.dh, R.id.date, R.id.bm, R.id.mc, R.id.gg, R.id.znum, R.id.snum, R.id.profit,
						R.id.lose, R.id.jbr });
		list.setAdapter(listItemAdapter);
	}

	public void setTextView() {
		// The float totals start at zero, so an empty list shows 0.0 for both.
		float totalProfit = 0, totalLose = 0;
		for (int i = 0; i < records.size(); i++) {
			String synum = (String) records.get(i).get("profit");
			String sknum = (String) records.get(i).get("lose");
			// Empty cells count as 0. Rows with profit "3.0" and "" and lose "" and "2.0" give
			// totals of 3.0 and 2.0.
			if (synum.equals("")) {
				synum = "0";
			}
			if (sknum.equals("")) {
				sknum = "0";
			}
			totalProfit += Float.parseFloat(synum);
			totalLose += Float.parseFloat(sknum);

		}
		ynum.setText(String.valueOf(totalProfit));
		knum.setText(String.valueOf(totalLose));

	}

	DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			// DatePicker months start at 0, hence month + 1, and "00" pads to two digits: month
			// index 8 and day 3 become "09" and "03".
			dt1.setText(String.valueOf(year) + "-" + new DecimalFormat("00").format((month + 1)) + "-"
					+ new DecimalFormat("00").format((dayOfMonth)));
		}
	};
	DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			dt2.setText(String.valueOf(year) + "-" + new DecimalFormat("00").format(month + 1) + "-"
					+ new DecimalFormat("00").format(dayOfMonth));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// 返回图标
			Intent intent = new Intent(Moved_Check.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		// 日历
		case R.id.dt1: {
			// The picker opens on today's date, not on the date already on the button.
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog = new DatePickerDialog(this, dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datedialog.show();
			break;
		}
		case R.id.dt2: {
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog2 = new DatePickerDialog(this, dateListener2, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datedialog2.show();
			break;
		}
		// 查找
		case R.id.search:
			// The two button texts are passed as the range ends, and the loop below fills each
			// record the same way as init.
			records = dm_op.search_moved(moveKeys, 0, dt1.getText().toString(), dt2.getText().toString());
			for (int i = 0; i < records.size(); i++) {
				String msl = (String) records.get(i).get("msl");
				String bzkc = (String) records.get(i).get("bzkc");
				BigDecimal b1 = new BigDecimal(bzkc);
				BigDecimal b2 = new BigDecimal(msl);
				float f = b1.subtract(b2).floatValue();
				if (f == 0) {
					records.get(i).put("profit", "");
					records.get(i).put("lose", "");
				} else if (f > 0) {
					records.get(i).put("profit", "");
					records.get(i).put("lose", String.valueOf(f));
				} else if (f < 0) {
					records.get(i).put("profit", String.valueOf(Math.abs(f)));
					records.get(i).put("lose", "");
				} else {
					records.get(i).put("profit", "");
					records.get(i).put("lose", "");
				}

				movementRecords = dm_op.Gt_Movem((String) records.get(i).get("mid"), movemKeys);

				records.get(i).put("mvdh", (String) movementRecords.get(0).get("mvdh"));
				records.get(i).put("mvdt", ((String) movementRecords.get(0).get("mvdt")).substring(0, 10));
				records.get(i).put("jbr", (String) movementRecords.get(0).get("jbr"));

				productRecords = dm.Gethp(hpKeys, (String) records.get(i).get("hpid"));

				records.get(i).put("hpbm", (String) productRecords.get(0).get("hpbm"));
				records.get(i).put("hpmc", (String) productRecords.get(0).get("hpmc"));
				records.get(i).put("ggxh", (String) productRecords.get(0).get("ggxh"));
			}
			setAdapter();
			setTextView();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Starts a new MainActivity, which reopens the tab kept in its static where, and then
			// closes this screen.
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
