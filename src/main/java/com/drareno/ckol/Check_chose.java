/*
 * Lists records read through DataBaseMethod, lets the user tick any of them, and writes the ticked
 * ones as tb_moved rows linked to the header id held in the static djid. init loads the records
 * (all of them when the "from" extra is 0, or those for Import_file.ggtime when it is 1), drops
 * the ones already moved under djid and clears every "check" flag. Typing in the search box
 * reloads the list and clears the selection again. Pressing ok creates a tb_movem header if djid
 * is still "-1", then inserts on the UI thread, or on a worker thread inside one transaction with
 * mHandler reporting back. Every way out returns to Add_Check and finishes this activity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.Check_Chose_Adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Check_chose extends Activity implements OnClickListener, TextWatcher,
		OnItemClickListener
{
	ImageButton back, helper;
	ListView list;
	EditText listtext;
	Button ok, all, no_all;
	String[] searchFields = new String[] { "hpmc", "hpbm", "ggxh", "CurrKC" };
	/**
	 * Columns each query returns; later code reads the "id" and "CurrKC" values of each map and
	 * casts them to String.
	 */
	String[] selectFields = new String[] { "id", "hpmc", "hpbm", "hptm", "ggxh",
			"CurrKC" };
	List<Map<String, Object>> hpList, movedList;
	/**
	 * The order of these columns must match every value array built for tb_moved below: record id,
	 * CurrKC, djid, then "4".
	 */
	String[] movedFields = new String[] { "hpid", "bzkc", "mid", "mvdType" };
	Check_Chose_Adapter ck_adapter;
	DataBaseMethod dm;
	/**
	 * Being static, the value outlives this activity instance for the life of the process; "-1"
	 * means no header has been created yet.
	 */
	public static String djid = "-1";
	SharedPreferences prefs;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);
	SimpleDateFormat formatter;
	// 与导入有关
	Thread mthread;
	ProgressDialog dialog;
	/**
	 * Chooses the query in init and onTextChanged; in init any value other than 0 or 1 leaves
	 * hpList empty, while onTextChanged treats every non-zero value like 1.
	 */
	int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_chose);
		initControl();
		init();
	}

	public void initControl()
	{
		back = (ImageButton) findViewById(R.id.back);
		helper = (ImageButton) findViewById(R.id.helper);
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		listtext = (EditText) findViewById(R.id.listtext);
		list = (ListView) findViewById(R.id.hplist);
		helper.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		listtext.setOnTouchListener(edittouch);
		list.setOnItemClickListener(this);
		listtext.addTextChangedListener(this);
		ok.setText("添加(0)");
	}

	public void init()
	{
		dm = new DataBaseMethod(Check_chose.this);
		hpList = new ArrayList<Map<String, Object>>();
		movedList = new ArrayList<Map<String, Object>>();
		// Defaults to 0 when the starting intent carries no "from" extra.
		from=getIntent().getIntExtra("from", 0);
		if(from==0)
		{
			hpList = dm.Gethp(selectFields);
		}else if(from==1)
		{
			hpList=dm.Gethp_time(selectFields, Import_file.ggtime);
		}
		
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		prefs = getSharedPreferences("MyDB", Context.MODE_PRIVATE);
		// hpid values already stored under the current djid, used to hide those records.
		movedList = dm_op.Gt_Moved(djid, new String[] { "hpid" });
		// After a removal at index i, i is stepped back so that the loop's i++ lands on the
		// element that shifted into slot i; for example, removing at 3 sets i to 2 and the next
		// pass checks index 3 again, and removing at 0 sets i to -1 so index 0 is rechecked.
		for (int i = 0; i < hpList.size(); i++)
		{
			hpList.get(i).put("check", false);
			for (int j = 0; j < movedList.size(); j++)
			{
				if ((hpList.get(i).get("id")).equals((String) movedList.get(
						j).get("hpid")))
				{
					hpList.remove(i);
					if (i > 0)
					{
						i--;
					} else
					{
						i = -1;
					}
					break;
				}
			}
		}
		// Every remaining record starts unticked, matching the "添加(0)" label set in initControl.
		for (int i = 0; i < hpList.size(); i++)
		{
			hpList.get(i).put("check", false);
		}
		// The adapter wraps the same hpList object, so later changes to the maps show after
		// setAdapter is called again.
		setAdapter(hpList);
	}

	public void setAdapter(List<Map<String, Object>> list)
	{
		ck_adapter = new Check_Chose_Adapter(Check_chose.this, list);
		this.list.setAdapter(ck_adapter);
	}
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		int num = 0;
		switch (v.getId())
		{
		case R.id.back:
			intent.setClass(this, Add_Check.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ok:
			// Only one header is created: the break leaves the loop at the first ticked record,
			// and no header is made when nothing is ticked. The new id is looked up by
			// Check_DJ.sdh and also saved under "djid" in the MyDB preferences.
			if (djid.equals("-1"))
			{
				for (int i = 0; i < hpList.size(); i++)
				{
					if ((Boolean) hpList.get(i).get("check"))
					{
						dm_op.insert_into(
								"tb_movem",
								new String[] { "mvdh", "mvdt", "mType",
										"DJType" },
								new String[] {
										Check_DJ.sdh,
										formatter
												.format(new Date(
														System.currentTimeMillis())),
										"0", "-1" });
						djid = dm_op.search_DJID(Check_DJ.sdh);
						prefs.edit().putString("djid", djid).commit();
						break;
					}
				}
			}
			// With no header id (for example, nothing ticked on a first use), the screen closes
			// without inserting anything.
			if (djid.equals("-1"))
			{
				intent.setClass(this, Add_Check.class);
				startActivity(intent);
				finish();
			} else
			{
				// The threshold counts listed records, not ticked ones: with 60 listed and 2
				// ticked, the threaded path is still used.
				if (hpList.size() < 50)
				{
					for (int i = 0; i < hpList.size(); i++)
					{
						if ((Boolean) hpList.get(i).get("check"))
						{
							dm_op.insert_into(
									"tb_moved",
									movedFields,
									new String[] {
											(String) hpList.get(i).get("id"),
											(String) hpList.get(i)
													.get("CurrKC"), djid, "4" });
						}
					}
					intent.setClass(this, Add_Check.class);
					startActivity(intent);
					finish();
				} else
				{
					dialog = ProgressDialog.show(this, "添加到盘点表...",
							"正在添加。。。。请稍候！");
					mthread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The worker thread gets its own Looper. Results travel back through
							// mHandler, which was created with the activity on the main thread, so
							// the toasts and navigation run there.
							Looper.prepare();
							Message msg = new Message();
							DataBaseImport data = new DataBaseImport(Check_chose.this, 
									"strorage_moblie_ol.db", null, 1);
							SQLiteDatabase db=data.getWritableDatabase();
							// If any insert throws, setTransactionSuccessful is skipped and
							// endTransaction rolls back every insert of this batch.
							db.beginTransaction();
							try
							{
								for (int i = 0; i < hpList.size(); i++)
								{
									if ((Boolean) hpList.get(i).get("check"))
									{
										// Passing db makes each insert join the open transaction.
										dm_op.insert_into_fromfile(
												"tb_moved",
												movedFields,
												new String[] {
														(String) hpList.get(i).get("id"),
														(String) hpList.get(i).get("CurrKC"),
														djid, "4" },db);
									}
								}
								db.setTransactionSuccessful();
							} catch (Exception ex)
							{
								msg.what = -1;
							}
							finally
							{
								db.endTransaction();
							}
							db.close();
							// One message, sent once: -1 after a failure, else 1.
							if (msg.what != -1)
								msg.what = 1;
							msg.setTarget(mHandler);
							mHandler.sendMessage(msg);
						}
					});
					mthread.start();
				}
			}
			break;
		case R.id.all:
			// Every record is ticked, so the count below always equals hpList.size().
			for (int i = 0; i < hpList.size(); i++)
			{
				hpList.get(i).put("check", true);
			}
			for (int i = 0; i < hpList.size(); i++)
			{
				if ((Boolean) hpList.get(i).get("check"))
				{
					num++;
				}
			}
			ok.setText("添加(" + String.valueOf(num) + ")");
			setAdapter(hpList);
			break;
		case R.id.no_all:
			// Each flag is inverted rather than cleared; with 3 of 10 ticked, 7 end up ticked.
			for (int i = 0; i < hpList.size(); i++)
			{
				if ((Boolean) hpList.get(i).get("check"))
				{
					hpList.get(i).put("check", false);
				} else
				{
					hpList.get(i).put("check", true);
				}
			}
			for (int i = 0; i < hpList.size(); i++)
			{
				if ((Boolean) hpList.get(i).get("check"))
				{
					num++;
				}
			}
			ok.setText("添加(" + String.valueOf(num) + ")");
			setAdapter(hpList);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(from==0)
		{
			// The list is filtered against moved rows only when some exist. queryList_check runs
			// only while fewer records are moved than GethpAmount reports (parsed with
			// Integer.parseInt). Otherwise hpList keeps its previous contents, and only their
			// flags are reset below.
			movedList = dm_op.Gt_Moved(djid, new String[] { "hpid" });
			if (movedList == null || movedList.size() == 0)
			{
				hpList = dm.queryList(selectFields, listtext.getText().toString());
			} else
			{
				String num = dm.GethpAmount();
				if (movedList.size() < Integer.parseInt(num))
				{
					hpList = dm.queryList_check(selectFields, listtext.getText()
							.toString(), djid);
				}
			}
		}else
		{
			hpList=dm.queryList_time(selectFields,listtext.getText().toString(),Import_file.ggtime);
		}
		// A new query result loses all earlier selections, and the button label goes back to 0.
		for (int i = 0; i < hpList.size(); i++)
		{
			hpList.get(i).put("check", false);
		}
		ok.setText("添加(0)");
		setAdapter(hpList);
	}

	// 处理listview子项的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int num = 0;
		// The row's checkbox is toggled and its state is copied into the map, because the counts
		// and inserts read the map, not the views.
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck);
		if (cb != null)
		{
			cb.toggle();
			hpList.get(position).put("check", cb.isChecked());
		}
		for (int i = 0; i < hpList.size(); i++)
		{
			if ((Boolean) hpList.get(i).get("check"))
			{
				num++;
			}
		}
		// Counts 1 through 99998 update the label, 0 shows 0, and the dialog branch is reached
		// only at 99999 or more; for example, 120 ticked shows "添加(120)".
		if (num > 0 && num < 99999)
		{
			ok.setText("添加(" + String.valueOf(num) + ")");
		} else if (num == 0)
		{
			ok.setText("添加(" + 0 + ")");
		} else if (num > 999)
		{
			Builder builder = new AlertDialog.Builder(Check_chose.this);
			builder.setMessage("请先删除已选中的项，再继续操作。");
			builder.setPositiveButton("删除",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							builder.create().dismiss();
							// This repeats the header creation from ok, but it runs on
							// confirmation even when djid is already set only if still "-1", and
							// each record is inserted only when dm_ck.isCheck_Moved returns true
							// for its id and djid.
							if (djid.equals("-1"))
							{
								dm_op.insert_into(
										"tb_movem",
										new String[] { "mvdh", "mvdt",
												"mType", "DJType" },
										new String[] {
												Check_DJ.sdh,
												formatter
														.format(new Date(
																System.currentTimeMillis())),
												"0", "-1" });
								djid = dm_op.search_DJID(Check_DJ.sdh);
								prefs.edit().putString("djid", djid).commit();
							}
							for (int i = 0; i < hpList.size(); i++)
							{
								if ((Boolean) hpList.get(i).get("check"))
								{
									if (dm_ck.isCheck_Moved((String) hpList.get(i)
											.get("id"), djid))
									{

										dm_op.insert_into(
												"tb_moved",
												movedFields,
												new String[] {
														(String) hpList.get(i)
																.get("id"),
														(String) hpList.get(i)
																.get("CurrKC"),
														djid, "4" });

									}

								}
							}

							intent.setClass(Check_chose.this, Add_Check.class);
							startActivity(intent);
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							builder.create().dismiss();
						}
					});
			builder.create().show();
		}
	}

	// 触摸输入框时清除提示信息
	private OnTouchListener edittouch = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false lets the EditText still handle the touch itself, for focus and
			// cursor placement.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				listtext.setHint("");
			}
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Intent i = new Intent();
		// The back key opens Add_Check before the default handling finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			i.setClass(this, Add_Check.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// A 1 means the batch committed: it shows a toast and leaves. A -1 shows the failure
			// toast and keeps the list on screen. The progress dialog is dismissed in both cases.
			switch (msg.what)
			{
				case 1:
					Toast.makeText(Check_chose.this, "添加成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(Check_chose.this, Add_Check.class);
					startActivity(intent);
					finish();
					break;
				case -1:
					Toast.makeText(Check_chose.this, "添加异常",
							Toast.LENGTH_SHORT).show();
					break;
			}
			dialog.dismiss();
		}
	};
}
