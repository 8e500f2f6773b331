/*
 * Maintains one group of type names stored in tb_conf, chosen by the from intent extra: 1 for the
 * inbound-type group, 2 for the outbound-type group. The list starts on a plain SimpleAdapter. The
 * add button toggles an input row whose save inserts a new name, and a long press toggles a delete
 * mode that swaps in DW_chose_Adapter with per-row flags kept under "check" in ls. Confirmed
 * deletion runs on a worker thread that reloads ls and reports back through mHandler, which
 * rebuilds the list on the main thread.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.DW_chose_Adapter;
import com.drareno.ckol.helper.CheckEditWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Add_OperateType extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
	
	ImageButton back,save,add;
	Button ok,all,no_all;
	LinearLayout addlayout,butlayout;
	EditText ed;
	ListView list;
	
	TextView title;
	CheckEditWatcher cked = new CheckEditWatcher();
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);
	
	List<Map<String, Object>> ls;
	SimpleAdapter listItemAdapter;
	DW_chose_Adapter dw_ck;
	int from=0;
	
	/**
	 * Mode flags for the add row and delete mode; the click and long-click handlers keep at most
	 * one of them true.
	 */
	boolean isadd=false,isdel=false;
	
	ProgressDialog pro_dialog;
	Thread mthread;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. It finishes the delete thread's work by rebuilding the checkbox adapter from the
	 * reloaded ls, resetting the count label to zero and closing the progress dialog.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			dw_ck = new DW_chose_Adapter(Add_OperateType.this,ls);
			list.setAdapter(dw_ck);
			ok.setText("删除" + "(" + 0 + ")");

			pro_dialog.dismiss();

			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_type);
		initControl();
		init();
	}
	public void initControl()
	{
		back = (ImageButton)findViewById(R.id.back);
		save = (ImageButton)findViewById(R.id.save);
		add = (ImageButton)findViewById(R.id.add);
		ok = (Button)findViewById(R.id.ok);
		all = (Button)findViewById(R.id.all);
		no_all = (Button)findViewById(R.id.no_all);
		ed = (EditText)findViewById(R.id.ed);
		title = (TextView)findViewById(R.id.title);
		list = (ListView)findViewById(R.id.list);
		addlayout=(LinearLayout)findViewById(R.id.addlayout);
		butlayout=(LinearLayout)findViewById(R.id.butlayout);
		
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		add.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);
		no_all.setOnClickListener(this);
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);
		ed.addTextChangedListener(cked);
		addlayout.setVisibility(View.GONE);
		butlayout.setVisibility(View.GONE);

		// Any from other than 1 or 2 leaves the layout's own title and, through init, an empty
		// list.
		from=this.getIntent().getIntExtra("from", 0);
		switch(from)
		{
		case 1:
			title.setText("入库类型设置");
			break;
		case 2:
			title.setText("出库类型设置");
			break;	
		}	
	}
	public void init()
	{
		ls=new ArrayList<Map<String,Object>>();
		
		switch(from)
		{
		case 1:
			// The adapter shows Gt_Type's rows by their dwName key.
			ls=dm_ck.Gt_Type("入库类型", "dwName");
			break;
		case 2:
			ls=dm_ck.Gt_Type("出库类型", "dwName");
			break;	
		}	
		setAdapter(ls);
	}
	public void setAdapter(List<Map<String, Object>> ls)
	{
		listItemAdapter=new SimpleAdapter(this, ls, R.layout.lbchoseitem, new String[]{"dwName"}, 
				new int[]{R.id.lbitem});
		list.setAdapter(listItemAdapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back:
			Intent i=new Intent(this, Parameter.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:	
			// Deletion asks for confirmation first, and only the positive button starts the work.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除？");

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				
				pro_dialog = ProgressDialog.show(Add_OperateType.this, "删除信息...", "正在删除。。。。请稍候！"); 
				mthread = new Thread(new Runnable()
				{
					@Override
					public void run() {
						// Prepares a looper for this worker thread before the database calls run
						// on it.
						Looper.prepare();
						for(int j=0;j<ls.size();j++)
						{
							// Relies on every row holding a Boolean under check, which
							// onItemLongClick sets for all rows on entering delete mode.
							if((Boolean)ls.get(j).get("check")==true)
							{
								if(from==1)
								{
									dm_ck.Del_Type("入库类型", (String)ls.get(j).get("dwName"));
								}
								else if(from==2)
								{
									dm_ck.Del_Type("出库类型", (String)ls.get(j).get("dwName"));
								}
							}
						}
						// ls is replaced by a fresh read on this thread, and every new row gets
						// check false, so the delete mode still shown starts with nothing
						// selected.
						if(from==1)
						{
							ls = dm_ck.Gt_Type("入库类型", "dwName");
						}
						else if(from==2)
						{
							ls = dm_ck.Gt_Type("出库类型", "dwName");
						}
						for(int n=0;n<ls.size();n++)
						{
							ls.get(n).put("check", false);
						}	
						Message msg = new Message();
						msg.setTarget(mHandler);
						mHandler.sendMessage(msg);			
					}	
				});
				mthread.start();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				}
			});
			builder.create().show();			
			break;
		case R.id.save:
			String str = ed.getText().toString();
			// flag is computed before the empty check; a false result is reported as the name
			// already existing.
			boolean flag=false;
			switch(from)
			{
			case 1:
				flag = dm_ck.ischeck_Name("入库类型", str);
				break;
			case 2:
				flag = dm_ck.ischeck_Name("出库类型", str);
				break;	
			}	
			if(!str.equals(""))
			{
				if(flag)
				{
					switch(from)
					{
					case 1:
						// ord is one more than Gt_Ord's value, with null or empty counted as 0: an
						// empty group gives ord 1 and a stored "4" gives 5. Gt_Ord must return a
						// decimal integer or parseInt throws NumberFormatException.
						String order = dm_ck.Gt_Ord("入库类型");
						if(order==null||order.equals(""))
							order="0";
						// ItemID is left null and the typed name goes into ItemV.
						dm_op.insert_into("tb_conf", new String[]{"GID","ItemID","ItemV","ord"}, 
							new String[]{"入库类型",null,str,String.valueOf(Integer.parseInt(order)+1)});
						ls = dm_ck.Gt_Type("入库类型", "dwName");
						break;
					case 2:
						String order1 = dm_ck.Gt_Ord("出库类型");
						if(order1==null||order1.equals(""))
							order1="0";
						dm_op.insert_into("tb_conf", new String[]{"GID","ItemID","ItemV","ord"}, 
							new String[]{"出库类型",null,str,String.valueOf(Integer.parseInt(order1)+1)});
						ls = dm_ck.Gt_Type("出库类型", "dwName");
						break;	
					}
					// Clearing the input and resetting the plain adapter shows the new name at
					// once while the add row stays open.
					ed.setText("");
					setAdapter(ls);
					
				}
				else
				{
					Toast.makeText(this, "类型名存在", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "请输入类型", Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.add:
			// Opening the add row leaves delete mode and restores the plain adapter if that mode
			// was active; closing it only hides the row.
			if(isadd==true)
			{
				isadd=false;
				addlayout.setVisibility(View.GONE);
			}	
			else
			{
				isadd=true;
				if(isdel==true)
				{
					setAdapter(ls);
				}	
				isdel=false;
				butlayout.setVisibility(View.GONE);
				addlayout.setVisibility(View.VISIBLE);
			}	
			break;
		case R.id.all:
			int num=0;
			for(int j=0;j<ls.size();j++)
			{
				// Every row is selected before the count, so the label always shows the list size.
				ls.get(j).put("check", true);
			}
			
			for(int j=0;j<ls.size();j++)
			{
				if((Boolean)ls.get(j).get("check")==true)
				{
					num+=1;
				}
			}
			ok.setText("删除" + "(" + String.valueOf(num) + ")");
			dw_ck = new DW_chose_Adapter(this,ls);
			list.setAdapter(dw_ck);		
			
			break;
		case R.id.no_all:
			num=0;
			// Inverts each row's flag rather than clearing them all: flags true, false, false
			// become false, true, true, and the label shows 删除(2).
			for(int j=0;j<ls.size();j++)
			{
				if((Boolean)ls.get(j).get("check")==true)
				{
					ls.get(j).put("check", false);
				}
				else 
					ls.get(j).put("check", true);
			}
			
			for(int j=0;j<ls.size();j++)
			{
				if((Boolean)ls.get(j).get("check")==true)
				{
					num+=1;
				}
			}
			ok.setText("删除" + "(" + String.valueOf(num) + ")");
			dw_ck = new DW_chose_Adapter(this,ls);
			list.setAdapter(dw_ck);		
			break;
		}
		
		
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The first long press enters delete mode, hiding the add row, clearing every check flag
		// and switching to the checkbox adapter. The next press hides the delete buttons but keeps
		// that adapter.
		if(isdel==false)
		{
			isdel=true;
			if(isadd==true)
				addlayout.setVisibility(View.GONE);
			isadd=false;
			butlayout.setVisibility(View.VISIBLE);
			for(int j=0;j<ls.size();j++)
			{
				ls.get(j).put("check", false);
			}
			dw_ck=new DW_chose_Adapter(this,ls);
			list.setAdapter(dw_ck);
		}
		else
		{
			isdel=false;
			butlayout.setVisibility(View.GONE);
		}	
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taps only matter in delete mode: the row's ck box is toggled, its state is stored in ls
		// at the tapped position, and all flags are recounted for the label.
		if(isdel==true)
		{
			int num=0;
			CheckBox cb=(CheckBox)arg1.findViewById(R.id.ck);
			if(cb!=null)
			{
				cb.toggle();
				ls.get(arg2).put("check", cb.isChecked());
			}
			for(int i=0;i<ls.size();i++)
			{
				if((Boolean)ls.get(i).get("check")==true)
				{
					num+=1;
				}
			}
			ok.setText("删除" + "(" + String.valueOf(num) + ")");
		}		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back first leaves delete mode and restores the plain list; only a second Back opens
			// Parameter. Returning true consumes the key in both cases.
			if(isdel)
			{
				isdel=false;
				butlayout.setVisibility(View.GONE);
				setAdapter(ls);
			}
			else
			{
				Intent i=new Intent(this, Parameter.class);
				startActivity(i);
				finish();
			}
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
}
