/*
 * Shows saved stock documents for a date range, in one of three kinds picked by the static flag: 0
 * for count documents, 1 for inbound and 2 for outbound. init fills the list with today's
 * documents from DataBaseOperateMethod, or, when the static save is true, with the list, dates and
 * totals that save() kept before a detail screen was opened. Each row's hpDetails string is split
 * on "A" into display columns, and for kinds 1 and 2 it is also summed into the quantity and
 * amount totals. The search button runs the query again for the two picked dates. A long press
 * offers delete, with a stock check for inbound documents, and edit for count documents.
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.PopuWindows;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class History_DJ extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ImageButton back;
	Button ok, dt1, dt2;
	ImageButton search;
	LinearLayout bottom;
	TextView timetext;
	TextView todaytext;
	TextView title;
	ListView list;
	List<Map<String, Object>> ls3;
	List<Map<String, Object>> ls4;
	/**
	 * Columns asked of search_DJ_from; hpm_id is the document key used by delete, edit and the
	 * detail screen, and hpDetails is the packed string that handle_ls and handle_ls_check split.
	 */
	String[] djColumns = { "hpm_id", "mvdh", "mvdt", "hpDetails" };

	SimpleDateFormat formatter;
	SimpleAdapter listItemAdapter;
	/**
	 * Document kind, read by init, by search and by the delete branch; it is static, so it must be
	 * set before this activity starts.
	 */
	public static int flag;
	Calendar calendar;
	/**
	 * Snapshot of the list made by save(); init shows it in place of a fresh query when save is
	 * true.
	 */
	public static List<Map<String, Object>> ls2 = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> ls;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DataBaseMethod dm = new DataBaseMethod(this);
	/**
	 * Map keys bound in order to the djitem views dh, time, hp_total, total and je; handle_ls
	 * fills hptotal, total and zj.
	 */
	String[] listKeys = { "mvdh", "mvdt", "hptotal", "total", "zj" };
	String[] moveColumns = { "hpid", "msl" };
	
	String[] hpColumns = { "CurrKC"};

	/**
	 * Running sums built by handle_ls: zj adds up the third part of hpDetails and total adds up
	 * the second part. They are reset only when the list passed in is not empty.
	 */
	private float zj = 0;
	private float total = 0;
	/**
	 * True only between save() and the next fresh start; the back button and the back key clear
	 * it, so the next visit queries today's documents again.
	 */
	public static boolean save = false;
	public static float szj = 0;
	public static float stotal = 0;
	public static String sdatebut1, sdatebut2, stodaytext;
	TextView znum;
	TextView zje;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histroy_dj);
		initControl();
		init();

	}

	public void initControl() {

		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		search = (ImageButton) findViewById(R.id.search);
		dt1 = (Button) findViewById(R.id.dt1);
		dt2 = (Button) findViewById(R.id.dt2);
		bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		timetext = (TextView) findViewById(R.id.timetext);
		todaytext = (TextView) findViewById(R.id.todaytext);
		title=(TextView)findViewById(R.id.title);
		znum=(TextView)findViewById(R.id.znum);
		zje=(TextView)findViewById(R.id.zje);
		list = (ListView) findViewById(R.id.todaylist);

		// No confirm action is needed on a history screen, so the button stays hidden but still
		// takes up its space.
		ok.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		dt1.setOnClickListener(this);
		dt2.setOnClickListener(this);
		search.setOnClickListener(this);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		
	}

	public void init() {

		formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Each case either queries today (both date buttons set to the same "yyyy-MM-dd" string)
		// or restores the static snapshot; case 0 uses the check layout and shows no totals.
		switch (flag) {
		case 0://盘点
			// Count documents have no quantity or amount sums, so the bottom totals bar is removed
			// from the layout.
			bottom.setVisibility(View.GONE);
			if (!save) {
				ls = new ArrayList<Map<String, Object>>();
				String dt = formatter.format(new Date(System
						.currentTimeMillis()));
				this.dt1.setText(dt);
				this.dt2.setText(dt);

				// The last argument 0 is passed the same way in every query here; the fourth
				// argument selects the document kind.
				ls = dm_op.search_DJ_from(djColumns, dt, dt, 0,0);
				ls=this.handle_ls_check(ls);
				
				if (ls.size() != 0) {
					this.setAdapter_check();
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			} else {
				this.dt1.setText(sdatebut1);
				this.dt2.setText(sdatebut2);
				this.timetext.setText(stodaytext);
				if (ls2.size() != 0) {
					ls = ls2;
					this.setAdapter_check();
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			}
			title.setText("历史盘点单据");
			break;
		case 1://入库
			if (!save) {
				ls = new ArrayList<Map<String, Object>>();
				String dt = formatter.format(new Date(System
						.currentTimeMillis()));
				this.dt1.setText(dt);
				this.dt2.setText(dt);

				ls = dm_op.search_DJ_from(djColumns, dt, dt, 1,0);
				ls=this.handle_ls(ls);
				
				if (ls.size() != 0) {
					this.setAdapter();
					// total and zj were just filled by handle_ls from today's rows.
					znum.setText(String.valueOf(total));
					zje.setText(String.valueOf(zj));
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			} else {
				this.dt1.setText(sdatebut1);
				this.dt2.setText(sdatebut2);
				this.timetext.setText(stodaytext);
				if (ls2.size() != 0) {
					// ls and ls2 now name the same list object, so removing a row later changes
					// the snapshot too.
					ls = ls2;
					this.setAdapter();
					znum.setText(String.valueOf(stotal));
					zje.setText(String.valueOf(szj));
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			}
			title.setText("历史入库单据");
			break;
		case 2://出库
			if (!save) {
				ls = new ArrayList<Map<String, Object>>();
				String dt = formatter.format(new Date(System
						.currentTimeMillis()));
				this.dt1.setText(dt);
				this.dt2.setText(dt);

				ls = dm_op.search_DJ_from(djColumns, dt, dt, 2,0);
				ls=this.handle_ls(ls);
				
				if (ls.size() != 0) {
					this.setAdapter();
					znum.setText(String.valueOf(total));
					zje.setText(String.valueOf(zj));
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			} else {
				this.dt1.setText(sdatebut1);
				this.dt2.setText(sdatebut2);
				this.timetext.setText(stodaytext);
				if (ls2.size() != 0) {
					ls = ls2;
					this.setAdapter();
					znum.setText(String.valueOf(stotal));
					zje.setText(String.valueOf(szj));
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					this.todaytext.setVisibility(View.VISIBLE);
				}
			}
			title.setText("历史出库单据");
			break;
		}

	}

	/**
	 * SimpleAdapter copies each map value into the view at the same index of the id array, so
	 * listKeys and the ids must stay the same length and order.
	 */
	public void setAdapter() {
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.djitem,
				listKeys, new int[] { R.id.dh, R.id.time,R.id.hp_total, R.id.total, R.id.je });
		list.setAdapter(listItemAdapter);

	}
	/**
	 * checkKeys is declared further down, but field initializers run before onCreate, so it is
	 * already set when this runs.
	 */
	public void setAdapter_check() {
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.djitem_check,
				checkKeys, new int[] { R.id.dh, R.id.time,R.id.checked_total, R.id.profit, R.id.lose });
		list.setAdapter(listItemAdapter);

	}
	/**
	 * Splits each hpDetails on "A". For example "3A12.5A40" gives hptotal "3" and total "12.5",
	 * adds 12.5 to total, and since there is a third part, adds 40 to zj and stores zj "40". With
	 * only two parts, zj is stored as an empty string. Rows with a null hpDetails get none of
	 * these keys. A string with fewer than two parts throws ArrayIndexOutOfBoundsException, and a
	 * part that is not a number throws NumberFormatException.
	 */
	public List<Map<String, Object>> handle_ls(List<Map<String, Object>> ls) {
		if (ls.size() != 0) {
			zj=0;
			total=0;
			for (int i = 0; i < ls.size(); i++) {
				String detail = (String) ls.get(i).get("hpDetails");
				if(detail!=null){
				String[] s = detail.split("A");
				ls.get(i).put("hptotal", s[0]);
				ls.get(i).put("total", s[1]);
				total=total+Float.parseFloat(s[1]);
				if (s.length > 2) {
					zj=zj+Float.parseFloat(s[2]);
					ls.get(i).put("zj", s[2]);
				} else {
					ls.get(i).put("zj", "");
				}
				
				}
			}
			return ls;
		} else
			return ls;
	}
	String[] checkKeys = { "mvdh", "mvdt", "checked","profit","lose" };
	/**
	 * Same split for count documents, which must have at least three "A"-separated parts: counted,
	 * profit and loss. Nothing is summed.
	 */
	public List<Map<String, Object>> handle_ls_check(List<Map<String, Object>> ls) {
		if (ls.size() != 0) {
			for (int i = 0; i < ls.size(); i++) {
				String detail = (String) ls.get(i).get("hpDetails");
				if(detail!=null){
				String[] s = detail.split("A");
				ls.get(i).put("checked", s[0]);
				ls.get(i).put("profit", s[1]);
				ls.get(i).put("lose", s[2]);
				
				}
			}
			return ls;
		} else
			return ls;
	}
	/**
	 * Each click builds a fresh Intent, which only the back button uses.
	 */
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:
			i.setClass(this, MainActivity.class);
			History_DJ.save = false;
			startActivity(i);
			this.finish();
			break;
		case R.id.dt1:
			// Both pickers open on the current date, not on the date already shown on the button.
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog = new DatePickerDialog(History_DJ.this,
					dateListener1, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datedialog.show();
			break;
		case R.id.dt2:
			calendar = Calendar.getInstance();
			DatePickerDialog datedialog2 = new DatePickerDialog(
					History_DJ.this, dateListener2,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datedialog2.show();
			break;
		case R.id.search:
			String sdt1 = this.dt1.getText().toString();
			String sdt2 = this.dt2.getText().toString();
			String dt = formatter.format(new Date(System.currentTimeMillis()));
			// Label rule: the same start and end date equal to today shows "今天", the same other
			// day shows that date, and two different dates show "start至end". This works because
			// the date buttons hold strings in the formatter's pattern.
			if (sdt1.equals(sdt2)) {
				if (sdt1.equals(dt)) {
					this.timetext.setText("今天");
				} else
					this.timetext.setText(sdt1);
			} else {
				this.timetext.setText(sdt1 + "至" + sdt2);
			}
			// ls is replaced by the result for the stored flag; the old list object stays only if
			// save() put it into ls2.
			ls = dm_op.search_DJ_from(djColumns, sdt1, sdt2, flag, 0);
			if (ls.size() != 0) {
				if(flag==0){
					ls=this.handle_ls_check(ls);
					setAdapter_check();
					list.setVisibility(View.VISIBLE);
					this.todaytext.setVisibility(View.GONE);
				}else{
					ls=this.handle_ls(ls);
				znum.setText(String.valueOf(total));
				zje.setText(String.valueOf(zj));
				setAdapter();
				list.setVisibility(View.VISIBLE);
				this.todaytext.setVisibility(View.GONE);
				}
			} else {
				// Without rows, handle_ls is not run, so the labels are zeroed by hand while the
				// zj and total fields keep their old sums.
				znum.setText("0");
				zje.setText("0");
				list.setVisibility(View.GONE);
				this.todaytext.setVisibility(View.VISIBLE);
			}

			break;

		}
	}

	DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			calendar = Calendar.getInstance();
			// DatePicker months start at 0, hence month + 1; "00" pads to two digits, so month
			// index 0 with day 7 gives "-01-07", which matches the "yyyy-MM-dd" pattern compared
			// in search.
			dt1.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format((month + 1)))
					.append("-").append(new DecimalFormat("00").format(dayOfMonth)));
		}
	};
	DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			calendar = Calendar.getInstance();
			dt2.setText(new StringBuilder().append(year).append("-")
					.append(new DecimalFormat("00").format((month + 1)))
					.append("-").append(new DecimalFormat("00").format(dayOfMonth)));
		}
	};

	/**
	 * Must run before leaving for the detail screen. The totals are read back from the label text,
	 * so those labels must hold numbers, such as String.valueOf of a float or "0", or parseFloat
	 * throws.
	 */
	public void save() {
		History_DJ.sdatebut1 = this.dt1.getText().toString();
		History_DJ.sdatebut2 = this.dt2.getText().toString();
		History_DJ.stodaytext = this.timetext.getText().toString();
		History_DJ.ls2 = this.ls;
		History_DJ.save = true;
		szj=Float.parseFloat(zje.getText().toString());
		stotal=Float.parseFloat(znum.getText().toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			History_DJ.save = false;
			i.setClass(this, MainActivity.class);
			startActivity(i);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        Intent i=new Intent();
        i.setClass(this, History_DJ_details.class);
        // Saves the list first, because this activity finishes, and init rebuilds the screen from
        // the static snapshot when save is true.
        this.save();
        History_DJ_details.from=flag;
        // The detail screen gets the kind and the document key through its static fields, not
        // through Intent extras.
        History_DJ_details.djid=(String)this.ls.get(position).get("hpm_id");
		startActivity(i);
		this.finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Menu with two actions: b1 deletes and b2 edits. position and view are final so the
		// listeners can use them later.
		final PopuWindows po = new PopuWindows(view, this);
		po.ShowWin();
		ls3 = new ArrayList<Map<String, Object>>();
		ls4= new ArrayList<Map<String, Object>>();
		po.setb1(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				po.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(History_DJ.this);
				builder.setTitle("确认删除“" + ls.get(position).get("mvdh") + "”");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							
								// Delete is confirmed first. Every branch removes the row from ls
								// by position and then rebinds the adapter, or shows the empty
								// text when no rows are left.
								switch(flag){
								case 0://盘点
									dm_op.Del_Movem((String) ls.get(position)
											.get("hpm_id"));
									dm_op.Del_Moved((String) ls.get(position)
											.get("hpm_id"));
									ls.remove(position);
									if (ls.size() != 0) {
										setAdapter_check();
										list.setVisibility(View.VISIBLE);
										todaytext.setVisibility(View.GONE);
									} else {
										list.setVisibility(View.GONE);
										todaytext.setVisibility(View.VISIBLE);
									}
									break;
								case 1://入库
									// Inbound delete first loads the document's detail rows as
									// pairs of goods id hpid and moved quantity msl, then reads
									// each item's current stock CurrKC.
									ls3=dm_op.Gt_Moved((String) ls.get(position)
											.get("hpm_id"), moveColumns);
									for(int i=0;i<ls3.size();i++){
										ls4=dm.Gethp(hpColumns, (String) ls3.get(i).get("hpid"));
										// The item passes when current stock minus the moved
										// quantity is above zero: CurrKC "10" with msl "4" leaves
										// 6 and passes, while msl "10" leaves 0 and shows the
										// toast. Gethp must return at least one row for get(0).
										if(Float.parseFloat((String) ls4.get(0).get("CurrKC"))-Float.parseFloat((String) ls3.get(i).get("msl"))>0){
											// The document and its details are deleted in the
											// first pass, when the first item passes. Later items
											// can only stop the loop with the toast, and a
											// document with no detail rows is not deleted.
											if(i==0){
												dm_op.Del_Movem((String) ls.get(position)
														.get("hpm_id"));
												dm_op.Del_Moved((String) ls.get(position)
														.get("hpm_id"));
												ls.remove(position);
												if (ls.size() != 0) {
													setAdapter();
													list.setVisibility(View.VISIBLE);
													todaytext.setVisibility(View.GONE);
												} else {
													list.setVisibility(View.GONE);
													todaytext.setVisibility(View.VISIBLE);
												}
											}
										}else{
											Toast.makeText(History_DJ.this, "货品库存不足", Toast.LENGTH_SHORT).show();
											break;
										}
									}
									break;
								case 2://出库
									ls3=dm_op.Gt_Moved((String) ls.get(position)
											.get("hpm_id"), moveColumns);
									float stockLeft=0;
									for(int i=0;i<ls3.size();i++){
										ls4=dm.Gethp(hpColumns, (String) ls3.get(i).get("hpid"));
										stockLeft=Float.parseFloat((String) ls4.get(0).get("CurrKC"))-Float.parseFloat((String) ls3.get(i).get("msl"));
										// Outbound delete has no stock condition; the document is
										// removed in the first pass, so only a document with at
										// least one detail row is deleted.
										if(i==0){
											dm_op.Del_Movem((String) ls.get(position)
													.get("hpm_id"));
											dm_op.Del_Moved((String) ls.get(position)
													.get("hpm_id"));
											ls.remove(position);
											if (ls.size() != 0) {
												setAdapter();
												list.setVisibility(View.VISIBLE);
												todaytext.setVisibility(View.GONE);
											} else {
												list.setVisibility(View.GONE);
												todaytext.setVisibility(View.VISIBLE);
											}
										}
									}
									break;
								}
								
								
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		po.setb2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				po.dismiss();
				Intent i=new Intent();
                // Only count documents can be edited; Check_DJ gets the document key as the "djid"
                // extra, and for other kinds the button just closes the menu.
                switch(flag){
                case 0:
                	i.setClass(History_DJ.this, Check_DJ.class);
                	i.putExtra("djid", (String) ls.get(position)
							.get("hpm_id"));
                	startActivity(i);
                	finish();
    				break;
                }
            
				
				
			}

			
		});
		// Returning true consumes the long press, so onItemClick does not also open the detail
		// screen.
		return true;
	}

}
