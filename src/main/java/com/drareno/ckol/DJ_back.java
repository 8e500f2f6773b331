/*
 * Lets the user pick a date range, load three lists of records for it and send the checked ones
 * back through the database helper, which the help dialog describes as returning exported
 * documents to the not-exported state. init and the search button fill ls1, ls2 and ls3 with
 * search_DJ_from using type codes 1, 2 and 0, and handle_ls adds an unchecked "check" flag to each
 * row. The radio group sets where (0, 1 or 2), which picks the list the ListView shows. Row taps,
 * "all" and "no_all" change the flags, and the confirm label counts checked rows across all three
 * lists. The ok button then calls Update_DJtype_back for each checked hpm_id and drops those rows.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.DJ_back_adapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DJ_back extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	RadioGroup radiogroup;
	RadioButton radio1, radio2, radio3;
	ListView list;
	Button ok, all, no_all, dt1, dt2;
	ImageButton back, helper, search;
	/**
	 * ls1, ls2 and ls3 back tabs 0, 1 and 2. Every row must hold a Boolean "check" from handle_ls,
	 * because each loop here casts that value without a null test.
	 */
	List<Map<String, Object>> ls, ls1, ls2, ls3;
	Calendar calendar;
	TextView time, text;

	/**
	 * hpm_id is the only column this class reads back; it is the key passed to Update_DJtype_back.
	 */
	String[] djColumns = new String[] { "hpm_id", "mvdh", "mvdt", "hpDetails" };

	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);

	SimpleDateFormat formatter;
	/**
	 * Today's date in yyyy-MM-dd, set once in init; search compares the chosen dates with it to
	 * decide whether the label reads "今天".
	 */
	private String dt;
	/**
	 * Index of the visible tab: 0 shows ls1, 1 shows ls2, 2 shows ls3. Its default of 0 matches
	 * radio1, which init checks.
	 */
	private int where = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_back);
		// initControl must run first, because init writes to the date buttons, the label and the
		// list that it looks up.
		initControl();

		init();

	}

	public void initControl() {
		radiogroup = (RadioGroup) findViewById(R.id.rg);
		radio1 = (RadioButton) findViewById(R.id.r0);
		radio2 = (RadioButton) findViewById(R.id.r1);
		radio3 = (RadioButton) findViewById(R.id.r2);

		back = (ImageButton) findViewById(R.id.back);
		helper = (ImageButton) findViewById(R.id.helper);
		dt1 = (Button) findViewById(R.id.dt1);
		dt2 = (Button) findViewById(R.id.dt2);

		search = (ImageButton) findViewById(R.id.search);

		time = (TextView) findViewById(R.id.time);
		text = (TextView) findViewById(R.id.todaytext);

		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		list = (ListView) findViewById(R.id.list);

		back.setOnClickListener(this);
		helper.setOnClickListener(this);
		ok.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
		search.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);

		list.setOnItemClickListener(this);

		radiogroup.setOnCheckedChangeListener(this);
	}

	public void init() {

		// These empty lists are replaced by the query results below; they only exist until then.
		ls1 = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();

		formatter = new SimpleDateFormat("yyyy-MM-dd");

		dt = formatter.format(new Date(System.currentTimeMillis()));

		dt1.setText(dt);
		dt2.setText(dt);
		time.setText("今天");

		// If this fires onCheckedChanged, that call still sees the empty lists; the visibility
		// block at the end of init then sets the real state.
		radio1.setChecked(true);

		// Each call uses today as both start and end date, so only today's records load.
		ls1 = dm_op.search_DJ_from(djColumns, dt, dt, 1, 1);
		ls1 = handle_ls(ls1);

		ls2 = dm_op.search_DJ_from(djColumns, dt, dt, 2, 1);
		ls2 = handle_ls(ls2);

		ls3 = dm_op.search_DJ_from(djColumns, dt, dt, 0, 1);
		ls3 = handle_ls(ls3);

		// An empty list shows the placeholder text and hides the ListView with INVISIBLE.
		if (ls1.size() == 0) {
			text.setVisibility(View.VISIBLE);
			list.setVisibility(View.INVISIBLE);
		} else {
			text.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			setAdapter(ls1);
		}

	}

	/**
	 * Builds a fresh adapter on every call; callers use it after changing check flags so the rows
	 * redraw from the maps.
	 */
	public void setAdapter(List<Map<String, Object>> lis) {

		DJ_back_adapter Adapter = new DJ_back_adapter(this, lis);
		list.setAdapter(Adapter);

	}

	/**
	 * Sets "check" to false on each map in place and returns the same list, overwriting any
	 * earlier selection.
	 */
	public List<Map<String, Object>> handle_ls(List<Map<String, Object>> lis) {

		for (int i = 0; i < lis.size(); i++) {
			lis.get(i).put("check", false);
		}

		return lis;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back starts MainActivity and finishes this screen, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.ok:
			// After remove(j), the next row moves into slot j, so j-- makes the loop look at it
			// again. For checked rows A and B, A is removed at j=0, B moves to index 0, and j goes
			// to -1 and then back to 0, so B is also processed.
			for (int j = 0; j < ls1.size(); j++) {
				if ((Boolean) ls1.get(j).get("check")) {
					dm_op.Update_DJtype_back((String) ls1.get(j)
							.get("hpm_id"));
					ls1.remove(j);
					j--;

				}
			}

			// Checked rows in the hidden tabs are sent back too, not only the rows in the visible
			// tab.
			for (int j = 0; j < ls2.size(); j++) {
				if ((Boolean) ls2.get(j).get("check")) {
					dm_op.Update_DJtype_back((String) ls2.get(j)
							.get("hpm_id"));
					ls2.remove(j);
					j--;

				}
			}

			for (int j = 0; j < ls3.size(); j++) {
				if ((Boolean) ls3.get(j).get("check")) {
					dm_op.Update_DJtype_back((String) ls3.get(j)
							.get("hpm_id"));
					ls3.remove(j);
					j--;

				}
			}

			// Only the visible tab is redrawn here; the other lists are already trimmed and show
			// when their tab is chosen.
			switch (where) {
			case 0:
				if (ls1.size() != 0) {
					setAdapter(ls1);
					list.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.INVISIBLE);
					text.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (ls2.size() != 0) {
					setAdapter(ls2);
					list.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.INVISIBLE);
					text.setVisibility(View.VISIBLE);
				}

				break;
			case 2:
				if (ls3.size() != 0) {
					setAdapter(ls3);
					list.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.INVISIBLE);
					text.setVisibility(View.VISIBLE);
				}

				break;

			}

			// Every checked row was removed above, so the count goes back to 0.
			ok.setText("确认(0)");
			break;

		case R.id.helper:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("帮助");
			builder
					.setMessage("1.所有导出过的单据会标记为“已导出单据”，在导出单据界面勾选“屏蔽已导出”，则会屏蔽这些单据。\n2.如果导出的文件丢失，可以将这些单据标记回未导出状态，继续在导出时使用“屏蔽已导出”功能");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					builder.create().dismiss();
				}
			});

			builder.create().show();

			break;

		// Checks every row in the visible tab only; gt_num still adds rows checked in the other
		// tabs to the label.
		case R.id.all:
			switch (where) {
			case 0:
				for (int n = 0; n < ls1.size(); n++) {
					ls1.get(n).put("check", true);
				}
				setAdapter(ls1);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			case 1:
				for (int n = 0; n < ls2.size(); n++) {
					ls2.get(n).put("check", true);
				}
				setAdapter(ls2);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			case 2:
				for (int n = 0; n < ls3.size(); n++) {
					ls3.get(n).put("check", true);
				}
				setAdapter(ls3);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			}

			break;

		// Inverts each row's flag rather than clearing it: in three rows with one checked, the
		// other two end up checked.
		case R.id.no_all:
			switch (where) {
			case 0:
				for (int n = 0; n < ls1.size(); n++) {
					if ((Boolean) ls1.get(n).get("check")) {
						ls1.get(n).put("check", false);

					} else {
						ls1.get(n).put("check", true);

					}
				}
				setAdapter(ls1);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			case 1:
				for (int n = 0; n < ls2.size(); n++) {
					if ((Boolean) ls2.get(n).get("check")) {
						ls2.get(n).put("check", false);

					} else {
						ls2.get(n).put("check", true);
					}
				}
				setAdapter(ls2);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			case 2:
				for (int n = 0; n < ls3.size(); n++) {
					if ((Boolean) ls3.get(n).get("check")) {
						ls3.get(n).put("check", false);

					} else {
						ls3.get(n).put("check", true);
					}
				}
				setAdapter(ls3);
				ok.setText("确认(" + String.valueOf(gt_num()) + ")");
				break;
			}
			break;

		// The picker opens at the current date, not the date shown on the button; dateListener1
		// writes the chosen date back.
		case R.id.dt1:
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog = new DatePickerDialog(this,
					dateListener1, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			datedialog.show();
			break;

		case R.id.dt2:
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog2 = new DatePickerDialog(this,
					dateListener2, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			datedialog2.show();
			break;

		case R.id.search:
			String sdt1 = dt1.getText().toString();
			String sdt2 = dt2.getText().toString();

			// Equal dates give "今天" when they are today, or else the single date; different dates
			// give "start 至 end".
			if (sdt1.equals(sdt2)) {
				if (sdt1.equals(dt)) {
					time.setText("今天");
				} else {
					time.setText(sdt1);
				}
			} else {
				time.setText(sdt1 + " 至 " + sdt2);
			}

			// Running the query again rebuilds all three lists and resets every flag to false
			// through handle_ls.
			ls1 = dm_op.search_DJ_from(djColumns, sdt1, sdt2, 1, 1);
			ls1 = handle_ls(ls1);

			ls2 = dm_op.search_DJ_from(djColumns, sdt1, sdt2, 2, 1);
			ls2 = handle_ls(ls2);

			ls3 = dm_op.search_DJ_from(djColumns, sdt1, sdt2, 0, 1);
			ls3 = handle_ls(ls3);

			switch (where) {
			case 0:
				if (ls1.size() == 0) {
					text.setVisibility(View.VISIBLE);
					list.setVisibility(View.INVISIBLE);

				} else {
					text.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					setAdapter(ls1);
				}
				break;
			case 1:
				if (ls2.size() == 0) {
					text.setVisibility(View.VISIBLE);
					list.setVisibility(View.INVISIBLE);

				} else {
					text.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					setAdapter(ls2);
				}
				break;
			case 2:
				if (ls3.size() == 0) {
					text.setVisibility(View.VISIBLE);
					list.setVisibility(View.INVISIBLE);

				} else {
					text.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					setAdapter(ls3);

				}
				break;

			}

			break;

		}

	}

	/**
	 * DatePicker months start at 0, hence month + 1. Month index 2 and day 7 give "03" and "07",
	 * so the text matches the yyyy-MM-dd formatter and the search and "today" comparisons.
	 */
	DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			calendar = Calendar.getInstance();
			// 当我们选择好时间按确定按钮时，便把我们选择的时间显示到TextView。
			// DecimalFormat: 00的意思是当数字不足两位时，在数字前填补0，以满足两位的条件。
			dt1.setText(new StringBuilder().append(year).append("-").append(
					new DecimalFormat("00").format(month + 1)).append("-")
					.append(new DecimalFormat("00").format(dayOfMonth)));
		}
	};

	/**
	 * Same as dateListener1, but writes the end-date button.
	 */
	DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			calendar = Calendar.getInstance();
			// 当我们选择好时间按确定按钮时，便把我们选择的时间显示到TextView。
			// DecimalFormat: 00的意思是当数字不足两位时，在数字前填补0，以满足两位的条件。
			dt2.setText(new StringBuilder().append(year).append("-").append(
					new DecimalFormat("00").format(month + 1)).append("-")
					.append(new DecimalFormat("00").format(dayOfMonth)));
		}
	};

	/**
	 * Counts checked rows across all three lists, so the confirm label covers every tab.
	 */
	public int gt_num() {

		int i = 0;

		for (int n = 0; n < ls1.size(); n++) {
			if ((Boolean) ls1.get(n).get("check")) {
				i++;
			}
		}

		for (int n = 0; n < ls2.size(); n++) {
			if ((Boolean) ls2.get(n).get("check")) {
				i++;
			}
		}

		for (int n = 0; n < ls3.size(); n++) {
			if ((Boolean) ls3.get(n).get("check")) {
				i++;
			}
		}

		return i;
	}

	/**
	 * Toggles the checkbox in the tapped row view and saves its state at position arg2 of the
	 * visible list. The adapter was built from that same list, so the positions match. A row with
	 * no R.id.ck view changes nothing but still triggers the recount.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		int num = 0;
		CheckBox cb = (CheckBox) arg1
				.findViewById(R.id.ck);
		switch (where) {
		case 0:

			if (cb != null) {
				cb.toggle();
				ls1.get(arg2).put("check", cb.isChecked());

			}
			break;
		case 1:

			if (cb != null) {
				cb.toggle();
				ls2.get(arg2).put("check", cb.isChecked());

			}
			break;
		case 2:

			if (cb != null) {
				cb.toggle();
				ls3.get(arg2).put("check", cb.isChecked());

			}
			break;
		}

		// This recount does the same work as gt_num.
		for (int i = 0; i < ls1.size(); i++) {
			if ((Boolean) ls1.get(i).get("check")) {
				num++;
			}
		}

		for (int i = 0; i < ls2.size(); i++) {
			if ((Boolean) ls2.get(i).get("check")) {
				num++;
			}
		}

		for (int i = 0; i < ls3.size(); i++) {
			if ((Boolean) ls3.get(i).get("check")) {
				num++;
			}
		}

		ok.setText("确认(" + String.valueOf(num) + ")");
	}

	/**
	 * Stores the tab index and shows its list or the placeholder; an id that matches no case
	 * leaves where unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.r0:
			where = 0;
			if (ls1.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				setAdapter(ls1);
			}
			break;
		case R.id.r1:
			where = 1;
			if (ls2.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				setAdapter(ls2);
			}
			break;
		case R.id.r2:
			where = 2;
			if (ls3.size() == 0) {
				text.setVisibility(View.VISIBLE);
				list.setVisibility(View.INVISIBLE);
			} else {
				text.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				setAdapter(ls3);
			}
			break;
		}

	}

}
