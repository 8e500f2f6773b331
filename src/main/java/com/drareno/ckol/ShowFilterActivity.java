/*
 * Lets the user pick document types, a date range and an optional warehouse name. From these it
 * builds an SQL condition fragment, loads the matching document headers and their detail lines
 * from the local database, and uploads both as JSON arrays to a web service on a pooled thread.
 * The result returns to the UI thread through DJMXhandler, and on success each uploaded header is
 * passed to Update_DJtype. DJList and MXList are shared by the click handler, the runnable and the
 * handler. The checkboxes are read only when confirm is pressed.
 */
package com.drareno.ckol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.webservice.WebserviceImport;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowFilterActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {	
    
    private Button fromBtn;// 显示开始日期控件 
    private Button toBtn;// 显示结束日期控件
    private ImageButton backBtn;// 返回键
    private Button comfirmBtn;//确认键
    private CheckBox rkCheckBox;//入库单据
    private CheckBox ckCheckBox;//出库单据
    private CheckBox pdCheckBox;//盘点单据
    private CheckBox ck4CheckBox;//仅 DJType = -1 的单据
    private AutoCompleteTextView ckAutoCompleteTextView;//仓库名称
	private DataBaseOperateMethod dm_op;//数据库对象
	private ProgressDialog pro_Dialog;//加载窗口
	private SharedPreferences mSharedPreferences;//参数对象
	
	private List<Map<String, Object>> DJList = new ArrayList<Map<String, Object>>();//单据
	private List<Map<String, Object>> MXList = new ArrayList<Map<String, Object>>();//明细
	
	/**
	 * Passed to Gt_MovemSQL together with movemArray2. Both have 19 entries, and entries at the
	 * same index differ in spelling, for example index 3 is ckmc in one and ckName in the other.
	 */
	private String[] movemArray1 = {"hpm_id","mvdh","mvdt","ckmc","ckid","depName","depId","dwName", 
			"jbr","hpDetails","actType","mType","dwid","orderIndex","bigJLDW","bz","res1","res2","res3"};
	private String[] movemArray2 = {"hpm_id","mvdh","mvdt","ckName" ,"ckid" ,"depName","depId" ,"dwName", 
			"jbr","hpDetails","actType","mType","dwid","orderindex","bigJldw","bz","Res1","Res2","Res3"};
	/**
	 * Paired the same way with movedArray2 for Gt_Moved; both have 28 entries, for example jldw2
	 * and DJldw at index 22.
	 */
	private String[] movedArray1 = {"hpd_id","hpid","ckid","bzkc","azkc","btkc","atkc","mid", 
			"mvddt","dactType","mvddirect","msl","dj","zj", 
			"mvdType","mvddh","bkcje","ordIndex","tax","sqdj","sqzj", 
			"msl2","jldw2","dwxs","res1","res2","resf1","resf2"};
	private String[] movedArray2 = {"hpd_id","hpid","ckid","Bzkc","Azkc","Btkc","Atkc","mid", 
			"mvddt","dactType","mddirect","msl","dj","zj", 
			"mdType","mvddh","Bkcje","ordIndex","tax","sqdj","sqzj", 
			"msl2","DJldw","dwxs","Res1","Res2","Resf1","Resf2"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_filter);
		
		// Supplies the company name for the upload; the whole preferences object is also handed to
		// the web service call.
		mSharedPreferences = getSharedPreferences("CloudLoad_configuration", Context.MODE_PRIVATE); 
		dm_op = new DataBaseOperateMethod(this);	
		initView();
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
			
		rkCheckBox = (CheckBox)findViewById(R.id.rkCheckBox);
		ckCheckBox = (CheckBox)findViewById(R.id.ckCheckBox);
		pdCheckBox = (CheckBox)findViewById(R.id.pdCheckBox);
		ck4CheckBox = (CheckBox)findViewById(R.id.ck4);
		backBtn = (ImageButton)findViewById(R.id.back);
		fromBtn = (Button) findViewById(R.id.dt1);
		toBtn = (Button) findViewById(R.id.dt2);
		comfirmBtn = (Button) findViewById(R.id.comfirm);
		ckAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.ck);
		
		fromBtn.setOnClickListener(this);
		toBtn.setOnClickListener(this);
		comfirmBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rkCheckBox.setOnCheckedChangeListener(this);
		ckCheckBox.setOnCheckedChangeListener(this);
		pdCheckBox.setOnCheckedChangeListener(this);
		ck4CheckBox.setOnCheckedChangeListener(this);

		// All four boxes start checked, so the default filter is all three mType values plus
		// DJType = -1.
		rkCheckBox.setChecked(true);
		ckCheckBox.setChecked(true);
		pdCheckBox.setChecked(true);
		ck4CheckBox.setChecked(true);
		
		// Both bounds default to today, in the same yyyy-MM-dd text that the date pickers write
		// and the SQL range expects.
		fromBtn.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
		toBtn.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	/**
	 * 捕获按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comfirm:	        		
			// With all three types checked the fragment is " and ( mType = 1  or mType = 2  or
			// mType = 0 ) ". With only pd checked it is " and  mType = 0 ", with no parentheses.
			String sql = "";
			
			if(rkCheckBox.isChecked()){
				sql  = " and ( mType = 1 ";
			}
			
			if(ckCheckBox.isChecked()){
				if(sql.equals("")){
					sql  = " and ( mType = 2 ";
				}else{
					sql += " or mType = 2 ";
				}
			}
			
			if(pdCheckBox.isChecked()){
				if(sql.equals("")){
					sql  = " and "+" mType = 0 ";
				}else{
					sql += " or mType = 0 ) ";
				}
			}else{
				// Closes the parenthesis opened by the rk or ck branch when the pd branch did not
				// close it; with only rk checked this gives " and ( mType = 1  ) ".
				if(!sql.equals("")){
					sql += " ) ";
				}
			}
			
			if(ck4CheckBox.isChecked()){
				if(sql.equals("")){
					sql = " and DJType = -1 ";
				}else{
					// Joined with "and", so it narrows whatever type condition is already built
					// rather than adding to it.
					sql += " and DJType = -1 ";
				}
			}
			
			// Compares mvdt as text against the start of the from-day and the last second of the
			// to-day, so both chosen days are included in full.
			sql += " and mvdt >= '"+fromBtn.getText().toString()+" 00:00:00' and "+
                "mvdt"+" <= '"+toBtn.getText().toString()+" 23:59:59' ";
			
			// Cleared so that details from an earlier confirm are not uploaded again; DJList is
			// replaced as a whole by the query.
			MXList.clear();
			DJList = dm_op.Gt_MovemSQL(sql, movemArray1, movemArray2);			
			if(!DJList.isEmpty()){
				
                ListIterator<Map<String, Object>> it = DJList.listIterator();
				while(it.hasNext()){
					Map<String, Object> map = it.next();
					// When a warehouse name is typed, it overwrites ckName in every header. it.set
					// puts the same map back into the list.
					if(!TextUtils.isEmpty(ckAutoCompleteTextView.getText().toString().trim())){
						map.put("ckName", ckAutoCompleteTextView.getText().toString().trim());
						it.set(map);
					}
					// Each header's hpm_id fetches its own detail lines. The lines of all headers
					// are concatenated into MXList for one upload.
					List<Map<String, Object>> list = dm_op.Gt_Moved(map.get("hpm_id").toString(), movedArray1, movedArray2);
					MXList.addAll(list);
				}
				
				// The progress dialog is shown before the task starts so that the handler always
				// has one to dismiss. Without a network connection nothing is sent.
				if (WebserviceImport.isOpenNetwork(this))
				{
					pro_Dialog = ProgressDialog.show(ShowFilterActivity.this, null, "正在上传单据");// 显示ProgressDialog
					cacheThreadpool.execute(DJMXuploadRunnable);
				} else{
				    Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "没有可上传单据", Toast.LENGTH_SHORT).show();
			}

			break;		
		case R.id.dt1:
			Calendar calendar = Calendar.getInstance();// 实例化出日历对象
			DatePickerDialog dateDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int currentyear, int currentmonth, int currentday) {
					// DatePicker months start at 0, hence +1. DecimalFormat("00") pads single
					// digits, so month index 2 becomes "03" and day 5 becomes "05".
					fromBtn.setText(currentyear + "-"+ new DecimalFormat("00").format((currentmonth+1)) + "-"+ new DecimalFormat("00").format(currentday));					
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));// 传入当前的日期信息
			dateDialog.show();
			break;
	    case R.id.dt2:
	    	Calendar calendar1 = Calendar.getInstance();// 实例化出日历对象
			DatePickerDialog dateDialog1 = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int currentyear, int currentmonth, int currentday) {
					toBtn.setText(currentyear + "-"+ new DecimalFormat("00").format((currentmonth+1)) + "-"+ new DecimalFormat("00").format(currentday));					
				}
			}, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),calendar1.get(Calendar.DAY_OF_MONTH));// 传入当前的日期信息
			dateDialog1.show();
			break;
		}
		
	}
	
	private Runnable DJMXuploadRunnable = new Runnable(){
		@Override
		public void run() {
			// this is the runnable itself. A second confirm pressed during an upload waits here
			// instead of running alongside it, because the cached pool could start it on another
			// thread.
			synchronized (this) {
				Message msg = Message.obtain();
				JSONArray DJJsonArray = new JSONArray();
				DJJsonArray.addAll(DJList);
				JSONArray MXJsonArray = new JSONArray();
				MXJsonArray.addAll(MXList);
				String statusString = WebserviceImport.tb_movemd_synchronizations_f(mSharedPreferences.getString("company", ""), DJJsonArray.toString(), MXJsonArray.toString(), mSharedPreferences);
				msg.obj = statusString;
				// Only this exact reply counts as success. Any other text the service returns is
				// shown as the toast message with what = -1.
				if (statusString.equals("上传成功")) {
					msg.what = 1;
				} else {
					msg.what = -1;
				}
				DJMXhandler.sendMessage(msg);
			}
		}
	};
		
	/**
	 * A cached pool creates threads on demand and reuses idle ones.
	 */
	private ExecutorService cacheThreadpool = Executors.newCachedThreadPool();
	@SuppressLint("HandlerLeak")
	private  Handler DJMXhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				pro_Dialog.dismiss();
				Toast.makeText(ShowFilterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Marks each uploaded header by its hpm_id, and does this before the dialog
				// closes.
				for(Map<String, Object> map: DJList){
					dm_op.Update_DJtype(map.get("hpm_id").toString());
				}
				pro_Dialog.dismiss();
				Toast.makeText(ShowFilterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	
}
