/*
 * The list holds one map per unit from dm_op, each with "dwName", "id" and a Boolean "check" that
 * every tick, select-all, invert and filter step updates. Typing re-queries and resets all ticks.
 * The ok button's label shows the current tick count. On ok, the ticked ids go to
 * db_export.Output_DW on a worker thread. Its int result returns through mHandler on the UI
 * thread, where 0 means success. The export target comes from Export_DW's statics, so that screen
 * must have filled them before this one starts.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.baidu.frontia.api.FrontiaPersonalStorage;
import com.baidu.frontia.api.FrontiaPersonalStorageListener;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.database.DataBaseSynFile_export;
import com.drareno.ckol.dialog.DW_chose_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists units from the database, lets the user tick them, and exports the ticked ids to
 * Export_DW.spath on a worker thread. When "isdw" is set, it then uploads the file.
 */
public class Export_DW_chose extends Activity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener
{

	Button all;
	Button no_all;
	Button ok;
	Button chose;
	ListView list;
	List<Map<String, Object>> ls;
	List<Map<String, Object>> ls2;
	SimpleAdapter listItemAdapter;
	EditText text;
	ImageButton back;
	ImageButton helper;
	TextView title;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DW_chose_Adapter dw_adapter;
	/**
	 * Column names passed to both list queries; the adapter and the ok handler read "dwName" and
	 * "id" from each row map.
	 */
	String[] fields = { "dwName", "id" };

	DataBaseSynFile_export db_export = new DataBaseSynFile_export(this, 0);
	private FrontiaAuthorization authorization;
	private FrontiaPersonalStorage mCloudStorage;
	private String mbRootPath = "/apps/drareno/";
	private String app_key = "YOUR_FRONTIA_API_KEY";

	private ProgressDialog dialog2;
	ProgressDialog pro_dialog;
	Thread mthread;
	/**
	 * Built during field initialisation on the UI thread, so it binds to the main looper and
	 * handleMessage can touch views and start activities.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any nonzero result from Output_DW counts as a failure and leaves the screen and the
			// ticks as they are.
			if (msg.what == 0)
			{
				Toast.makeText(Export_DW_chose.this, "导出成功", Toast.LENGTH_SHORT)
						.show();
				// With "isdw" set, this screen stays open until the upload callback moves on.
				// Without it, the screen returns to the export form at once.
				if (sp.getBoolean("isdw", false))
				{
					PCS_up(Export_DW.spath, Export_DW.sname);
				}
				else
				{
					Intent i = new Intent(Export_DW_chose.this,
							Export_DW.class);
					Export_DW_chose.this.startActivity(i);
					Export_DW_chose.this.finish();
				}
			}
			else
			{
				Toast.makeText(Export_DW_chose.this, "导出异常", Toast.LENGTH_SHORT)
						.show();
			}
			// The progress dialog closes on every result; a pending upload shows its own dialog2.
			pro_dialog.dismiss();
		}
	};
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_chose);
		initControl();
		init();
	}

	public void initControl()
	{
		title = (TextView) findViewById(R.id.title);
		title.setText("选择导出单位");
		helper = (ImageButton) findViewById(R.id.helper);
		helper.setVisibility(View.GONE);
		chose = (Button) findViewById(R.id.add);
		chose.setVisibility(View.VISIBLE);
		chose.setText("筛选");
		ok = (Button) findViewById(R.id.ok);
		all = (Button) findViewById(R.id.all);
		no_all = (Button) findViewById(R.id.no_all);
		back = (ImageButton) findViewById(R.id.back);
		text = (EditText) findViewById(R.id.listtext);
		text.setHint("输入公司名称关键词查询");
		list = (ListView) findViewById(R.id.hplist);
		chose.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		chose.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		text.setOnTouchListener(edittouch);
		text.addTextChangedListener(this);
		list.setOnItemClickListener(this);
	}

	public void init()
	{
		// sp is assigned here, during onCreate, before any export can post to mHandler, which
		// reads "isdw" from it.
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		ls = dm_op.Gt_cp(0, fields);
		for (int i = 0; i < ls.size(); i++)
		{
			// Every row gets a Boolean "check", so the (Boolean) casts in the click handlers
			// always find a value.
			ls.get(i).put("check", false);
		}
		this.setAdapter(ls);
	}

	public void setAdapter(List<Map<String, Object>> lis)
	{
		dw_adapter = new DW_chose_Adapter(this, lis);
		list.setAdapter(dw_adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			Intent i = new Intent(Export_DW_chose.this,
					com.drareno.ckol.Export_DW.class);
			i.putExtra("back", 1);
			startActivity(i);
			Export_DW_chose.this.finish();
			break;
		case R.id.ok:
			ls2 = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < ls.size(); j++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				// Each map in ls2 carries only the "id" of a ticked row, in list order; this is
				// all Output_DW receives.
				boolean ck_state = (Boolean) ls.get(j).get("check");
				if (ck_state)
				{
					map.put("id", ls.get(j).get("id"));
					ls2.add(map);
				}
			}

			if (ls2.size() == 0)
			{
				Toast.makeText(Export_DW_chose.this, "请选择导出的货品",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				pro_dialog = ProgressDialog.show(Export_DW_chose.this,
						"导出信息...", "正在导出。。。。请稍候！");
				mthread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The worker sends a single message; its target mHandler delivers it on
						// the main thread.
						Looper.prepare();
						Message msg = new Message();
						msg.what = db_export.Output_DW(Export_DW.spath, ls2);
						msg.setTarget(mHandler);
						mHandler.sendMessage(msg);
					}
				});
				mthread.start();
			}
			break;
		case R.id.all:
			// Every row is set true first, so the count always equals ls.size().
			int ck_num = 0;
			for (int j = 0; j < ls.size(); j++)
			{
				ls.get(j).put("check", true);
			}
			for (int j = 0; j < ls.size(); j++)
			{
				boolean ck_state = (Boolean) ls.get(j).get("check");
				if (ck_state)
				{
					ck_num++;
				}
			}
			ok.setText("确认(" + String.valueOf(ck_num) + ")");
			setAdapter(ls);
			break;

		case R.id.no_all:
			// Inverts each tick rather than clearing all; with three rows and one ticked, two end
			// up ticked and the label shows (2).
			int cki_num = 0;
			for (int j = 0; j < ls.size(); j++)
			{
				boolean ck_state = (Boolean) ls.get(j).get("check");
				if (ck_state)
				{
					ls.get(j).put("check", false);
				}
				else
				{
					ls.get(j).put("check", true);
				}
			}
			for (int j = 0; j < ls.size(); j++)
			{
				boolean ck_state = (Boolean) ls.get(j).get("check");
				if (ck_state)
				{
					cki_num++;
				}
			}
			ok.setText("确认(" + String.valueOf(cki_num) + ")");
			setAdapter(ls);
			break;

		}
	}

	/**
	 * Initialises Frontia and asks for the "basic" and "netdisk" scopes on each call. On success
	 * it uploads the exported file as mbRootPath + name + ".xls", e.g. "/apps/drareno/DW_x.xls".
	 * On failure or cancel it only shows a toast, so the user stays on this screen.
	 */
	public void PCS_up(final String path, final String name)
	{
		ArrayList<String> scopes = new ArrayList<String>();
		scopes.add("basic");
		scopes.add("netdisk");
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		Frontia.init(this.getApplicationContext(), app_key);

		mCloudStorage = Frontia.getPersonalStorage();

		authorization = Frontia.getAuthorization();
		authorization.authorize(Export_DW_chose.this,
				FrontiaAuthorization.MediaType.BAIDU.toString(), scopes,
				new FrontiaAuthorizationListener.AuthorizationListener()
				{
					@Override
					public void onSuccess(FrontiaUser result)
					{
						Frontia.setCurrentAccount(result);
						uploadFile(path, mbRootPath + name + ".xls");
					}

					@Override
					public void onFailure(int errCode, String errMsg)
					{
						Toast.makeText(getBaseContext(),
								"登录百度账号失败，请返回重新尝试登录", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel()
					{
						Toast.makeText(getBaseContext(),
								"请返回重新尝试登录", Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void uploadFile(String src_path, String upload_path)
	{
		// dialog2 is created before the upload call, because either callback may cancel it; it is
		// shown only after the upload has started.
		dialog2 = new ProgressDialog(Export_DW_chose.this);
		dialog2.setMessage("同步到云端,正在上传。。。。请稍候！");
		mCloudStorage.uploadFile(src_path, upload_path,
				new FrontiaPersonalStorageListener.FileProgressListener()
				{
					@Override
					public void onProgress(String source, long bytes, long total)
					{

					}
				}, new FrontiaPersonalStorageListener.FileUploadListener()
				{

					@Override
					public void onSuccess(String path,
							FrontiaPersonalStorageListener.FileInfoResult result)
					{
						dialog2.cancel();
						Toast.makeText(getBaseContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						// Unlike the back paths, no "back" extra is added, so the form opens empty
						// with a new default name.
						Intent i = new Intent(Export_DW_chose.this,
								com.drareno.ckol.Export_DW.class);
						Export_DW_chose.this.startActivity(i);
						Export_DW_chose.this.finish();
					}

					@Override
					public void onFailure(String path, int errCode,
							String errMsg)
					{

						dialog2.cancel();
						Toast.makeText(getBaseContext(), "上传失败",
								Toast.LENGTH_SHORT).show();

					}
				});
		dialog2.show();
	}

	private View.OnTouchListener edittouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			case android.view.MotionEvent.ACTION_DOWN:
				text.setHint("");
				break;
			}
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent(Export_DW_chose.this,
					com.drareno.ckol.Export_DW.class);
			i.putExtra("back", 1);
			startActivity(i);
			Export_DW_chose.this.finish();
		}
		return super.onKeyDown(keyCode, event);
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
		// Every keystroke re-queries by the typed text and clears all ticks, so the ok button
		// count goes back to 0.
		ls = dm_op.queryList_CP(0, fields, text.getText().toString());
		for (int i = 0; i < ls.size(); i++)
		{
			ls.get(i).put("check", false);
		}
		ok.setText("确认(0)");
		this.setAdapter(ls);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		int num = 0;
		// 由于每次单击后，这个选项框并没有被选中，所以要在这里获得此控件，并设置其被选中的状态。
		CheckBox cb = (CheckBox) view.findViewById(R.id.ck);
		if (cb != null)
		{
			cb.toggle();
			ls.get(position).put("check", cb.isChecked());
		}
		// The count is taken over the whole current list, not just the row that was clicked.
		for (int i = 0; i < ls.size(); i++)
		{
			boolean ck = (Boolean) ls.get(i).get("check");
			if (ck)
			{
				num++;
			}
		}
		ok.setText("确认(" + String.valueOf(num) + ")");
	}

}
