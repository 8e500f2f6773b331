/*
 * Shows one stock document, picked by the static djid, as a read-only detail screen. Header fields
 * come from one master-row query, and line items come from a detail query. Each line is filled in
 * with goods fields looked up by its hpid, then bound to a SimpleAdapter and totalled into two
 * text views. The static from flag selects the mode: ordinary in/out shows quantity, amount and
 * price columns, while stocktake (from == 0) works out a per-line surplus or shortage instead.
 * initControl must run before init, because init writes into the views it finds. The back button
 * and the back key both reopen History_DJ.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class History_DJ_details extends Activity implements View.OnClickListener {
	ImageButton back;
	/**
	 * Static and read in both initControl and init, so it must hold the wanted mode before this
	 * activity is created.
	 */
	public static int from = 1;// from==1 普通出入库 from==0 库存盘点
	/**
	 * Key passed to both the master query and the detail query.
	 */
	public static String djid = "";
	TextView dh,type,date,dw,jbr,znum,zje,bztext;
	ListView list;
	List<Map<String, Object>> movemList;
	List<Map<String, Object>> itemList;
	List<Map<String, Object>> hpList;
	LinearLayout layout1, layout2,typelayout;
	TextView text1;
	TextView text2;
//data
	String[] checkKeys = new String[] {"hpbm", "hpmc", "ggxh", "jldw", "lbs", "bzkc", "msl","profit","lose" };
	/**
	 * Matched in order to the ordinary adapter's ids, so msl is shown in R.id.num.
	 */
	String[] itemKeys = new String[] {"hpbm", "hpmc", "ggxh", "jldw", "lbs", "msl", "zj","dj" };	
	String[] movedFields = new String[] {"msl", "hpid","bzkc","zj","dj" ,"dactType" };
	String[] movemFields = new String[] {"hpm_id","mvdh", "mvdt", "jbr", "dwName", "actType","bz"};
	String[] hpFields = new String[] {"hpmc", "hpbm", "ggxh", "jldw", "lbs" };
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	DataBaseMethod dm = new DataBaseMethod(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dj_details);
		initControl();
		init();
	}

	public void initControl() {
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		typelayout = (LinearLayout) findViewById(R.id.typelayout);
		dh = (TextView) findViewById(R.id.dh);
		type=(TextView)findViewById(R.id.type);
		date = (TextView) findViewById(R.id.date);
		dw = (TextView) findViewById(R.id.dw);
		jbr = (TextView) findViewById(R.id.jbr);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		znum = (TextView) findViewById(R.id.zs);
		zje = (TextView) findViewById(R.id.zje);
		back = (ImageButton) findViewById(R.id.back);
		bztext=(TextView) findViewById(R.id.bztext);
		list = (ListView) findViewById(R.id.list);
		back.setOnClickListener(this);
		// In stocktake mode the two total views znum and zje are relabelled, and setTextView fills
		// them with surplus and shortage totals instead of quantity and amount.
		if (from == 0) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			text1.setText("盘盈数量");
			text2.setText("盘亏数量");
			typelayout.setVisibility(View.GONE);
		} else {
			layout2.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			typelayout.setVisibility(View.VISIBLE);
			text1.setText("总数量");
			text2.setText("总金额");
		}
	}

	@SuppressWarnings("unchecked")
	public void init() {
		movemList = new ArrayList<Map<String, Object>>();
		itemList = new ArrayList<Map<String, Object>>();
		hpList = new ArrayList<Map<String, Object>>();			
			// Only the first returned row is used; an empty result makes get(0) throw.
			movemList = dm_op.Gt_Movem(djid, movemFields);
			dh.setText((String) movemList.get(0).get("mvdh"));
			date.setText((String) movemList.get(0).get("mvdt"));	
			if (movemList.get(0).get("actType")!=null) {
				type.setText((String) movemList.get(0).get("actType"));
		}else{
			type.setText("无");
		}
			bztext.setText(movemList.get(0).get("bz")==null?"":movemList.get(0).get("bz").toString());
			// A null or empty unit name, like a null agent below, shows "无".
			if (movemList.get(0).get("dwName")!=null&&!movemList.get(0).get("dwName").equals("")) {
				dw.setText((String) movemList.get(0).get("dwName"));
			}else{
				dw.setText("无");
			}
			if (movemList.get(0).get("jbr")!=null&&!movemList.get(0).get("jbr").equals("")) {
				jbr.setText((String) movemList.get(0).get("jbr"));
			}else{
				jbr.setText("无");
			}
			itemList = dm_op.Gt_Moved(djid, movedFields);
			for (int i = 0; i < itemList.size(); i++) {
				// hpList is replaced for each line, and only its first row is read.
				hpList = dm.Gethp(hpFields, (String) itemList.get(i).get("hpid"));// 根据id找到所需的字段
				itemList.get(i).put("hpmc", (String) hpList.get(0).get("hpmc"));
				itemList.get(i).put("hpbm", (String) hpList.get(0).get("hpbm"));
				itemList.get(i).put("ggxh", (String) hpList.get(0).get("ggxh"));
				itemList.get(i).put("jldw", (String) hpList.get(0).get("jldw"));
				itemList.get(i).put("lbs", (String) hpList.get(0).get("lbs"));
				if (from==0) {
					String msl=(String)itemList.get(i).get("msl");
					String bzkc=(String)itemList.get(i).get("bzkc");
					// Both strings must parse as numbers or BigDecimal throws. Book stock minus
					// counted quantity: bzkc "10", msl "7" gives 3, stored as lose "3.0"; bzkc
					// "5", msl "8" gives -3, stored as profit "3.0".
					BigDecimal b1=new BigDecimal(bzkc);
					BigDecimal b2=new BigDecimal(msl);
					float result=b1.subtract(b2).floatValue();
					if (result==0) {
						itemList.get(i).put("profit", "");
						itemList.get(i).put("lose", "");
					}else if (result>0) {
						itemList.get(i).put("profit", "");
						itemList.get(i).put("lose", String.valueOf(result));
					}else if(result<0){
						itemList.get(i).put("profit", String.valueOf(Math.abs(result)));
						itemList.get(i).put("lose", "");
					}else{
						itemList.get(i).put("profit", "");
						itemList.get(i).put("lose", "");
					}
					
				}
				
			}
			if (from ==0) {
				SimpleAdapter listItemAdapter = new SimpleAdapter(this,
						itemList,// 数据源
						R.layout.djdetail_item_check,//ListItem的XML实现
						checkKeys,
						// 与上面数组一一对应的View id
						new int[] { R.id.bm,R.id.mc, R.id.gg, R.id.jldw, R.id.lb,
								R.id.znum, R.id.snum,R.id.profit,R.id.lose});
				list.setAdapter(listItemAdapter);
			}else{
				SimpleAdapter listItemAdapter = new SimpleAdapter(this,
						itemList,// 数据源
						R.layout.djdetail_item,//ListItem的XML实现
						itemKeys,
						new int[] { R.id.bm,R.id.mc, R.id.gg, R.id.jldw, R.id.lb,
								R.id.num, R.id.zj,R.id.dj});																								
				list.setAdapter(listItemAdapter);
			}
			// Must follow the loop, since the totals read the profit and lose values put in above.
			setTextView();

	}

	public void setTextView() {
		if (from == 0) {
			float synum = 0, sknum = 0;
			for (int i = 0; i < itemList.size(); i++) {
				// In stocktake mode init always puts both keys, so an empty string stands for zero
				// here.
				String syn=(String)itemList.get(i).get("profit");
				String skn=(String)itemList.get(i).get("lose");;
				if (syn.equals("")) {
					syn="0";
				}
				if (skn.equals("")) {
					skn="0";
				}
				synum = synum+Float.parseFloat(syn);
				sknum = sknum+Float.parseFloat(skn);
			}

			znum.setText(String.valueOf(synum));
			zje.setText(String.valueOf(sknum));
		} else {
			float num = 0, je = 0;
			for (int i = 0; i < itemList.size(); i++) {
				// msl is parsed with no empty check, unlike zj. For example, lines with msl "2"
				// and "3" and zj "10" and "" total 5.0 and 10.0.
				num =num+ Float.parseFloat((String) itemList.get(i).get("msl"));
				String zj=(String)itemList.get(i).get("zj");;				
				if (zj==null||zj.equals("")) {
					zj="0";
				}
				je =je+ Float.parseFloat(zj);
			}
			znum.setText(String.valueOf(num));
			zje.setText(String.valueOf(je));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reopens the list screen and finishes this one, then still passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(History_DJ_details.this, History_DJ.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Same navigation as the back key in onKeyDown.
		case R.id.back:
			Intent i = new Intent();
			i.setClass(History_DJ_details.this, History_DJ.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}
}
