/*
 * Shows the lines of one stored document, chosen by the static id and op fields, and lets the user
 * delete some lines or the whole document while undoing each line's stock change. init reads the
 * lines with Gt_Moved and joins each one with goods fields from Gethp. The flag field switches
 * between a view mode and a selection mode that uses the same maps with an added "check" key.
 * Deletions run on a worker thread that edits stock and shared fields, then posts a Message to
 * mHandler, which updates the screen or leaves the activity. Because init reads id and op, both
 * must be set before the activity starts.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.Checked_Adapter;
import com.drareno.ckol.dialog.DJ_details_del_Adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DJ_last extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ImageButton back,del;
	Button ok,all,no_all,alter_dj,del_dj;
	TextView title;
	LinearLayout djbutlayout,butlayout;
	List<Map<String, Object>> lis;
	ListView list;
	Thread mthread;
	ProgressDialog pro_dialog;
	/**
	 * Columns read for every document line; init later adds the goods columns hpmc, hpbm, ggxh,
	 * CurrKC and, for op 1 and 2, kcje to each line map.
	 */
	String[] movedColumns={ "hpid","bzkc","msl","dj","zj","hpd_id","bkcje" };
	String[] hpColumns={ "hpmc","hpbm","ggxh","CurrKC","kcje" };
	/**
	 * Map keys shown by the SimpleAdapters, in order, in the five text views itemname, itemcode,
	 * itemgg, itemnum and itemmsl.
	 */
	String[] listKeys={ "hpmc","hpbm","ggxh","bzkc","msl" };
	DataBaseOperateMethod dm_op=new DataBaseOperateMethod(this);
	DataBaseMethod dm=new DataBaseMethod(this);
	DataBaseCheckMethod dm_ck=new DataBaseCheckMethod(this);
	List<Map<String, Object>> ls,ls2;
	SimpleAdapter listItemAdapter;
	/**
	 * True in view mode and false in selection mode; onClick, onKeyDown and onItemClick all branch
	 * on it.
	 */
	private boolean flag=true;
	/**
	 * Static, so init and the handler read whatever id and op hold when they run.
	 */
	public static String id;
	public static int op;
	/**
	 * Scratch values that the worker threads overwrite on each loop pass; they carry nothing
	 * between runs.
	 */
	String hpid,msl,num,zj,bkcje,bzkc,nn,je,kcje;
	String dj;
	String name="";
	/**
	 * Number of lines whose stock undo was refused because the result would go below zero; name
	 * holds a goods name from one of them for the toast, and both are reset after the toast.
	 */
	int number=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dj_last);
		initControl();
		init();
	}
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		del=(ImageButton)findViewById(R.id.del);
		ok=(Button)findViewById(R.id.ok);
		all=(Button)findViewById(R.id.all);
		no_all=(Button)findViewById(R.id.no_all);
		alter_dj=(Button)findViewById(R.id.alter_dj);
		del_dj=(Button)findViewById(R.id.del_dj);
		title=(TextView)findViewById(R.id.title);
		list=(ListView)findViewById(R.id.list);
		djbutlayout=(LinearLayout)findViewById(R.id.djbutlayout);
		butlayout=(LinearLayout)findViewById(R.id.butlayout);
		
		// Every load starts in view mode with the document button row showing.
		butlayout.setVisibility(View.GONE);
		djbutlayout.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(this);
		del.setOnClickListener(this);
		ok.setOnClickListener(this);
		all.setOnClickListener(this);;
		no_all.setOnClickListener(this);
		list.setOnItemClickListener(this);
		alter_dj.setOnClickListener(this);
		del_dj.setOnClickListener(this);
	}
	public void init(){
		ls=new ArrayList<Map<String,Object>>();
		ls2=new ArrayList<Map<String,Object>>();
		lis=new ArrayList<Map<String,Object>>();
		// With no id, the lists stay empty and no adapter is set.
		if(id!=null){
				switch (op) {
				case 0:
					// Each line takes the first goods row found for its hpid, so every line needs
					// at least one matching goods row. Unlike op 1 and 2, op 0 does not copy kcje.
					ls=dm_op.Gt_Moved(id, movedColumns);
					for(int j=0;j<ls.size();j++){
						ls2=dm.Gethp(hpColumns, (String)ls.get(j).get("hpid"));
						ls.get(j).put("hpmc", ls2.get(0).get("hpmc"));
						ls.get(j).put("hpbm", ls2.get(0).get("hpbm"));
						ls.get(j).put("ggxh", ls2.get(0).get("ggxh"));
						ls.get(j).put("CurrKC", ls2.get(0).get("CurrKC"));
					}
					title.setText("上一笔盘点单据");
					setAdapter_check();
					break;
				case 1:
					ls=dm_op.Gt_Moved(id, movedColumns);
					for(int j=0;j<ls.size();j++){
						ls2=dm.Gethp(hpColumns, (String)ls.get(j).get("hpid"));
						ls.get(j).put("hpmc", ls2.get(0).get("hpmc"));
						ls.get(j).put("hpbm", ls2.get(0).get("hpbm"));
						ls.get(j).put("ggxh", ls2.get(0).get("ggxh"));
						ls.get(j).put("CurrKC", ls2.get(0).get("CurrKC"));
						ls.get(j).put("kcje", ls2.get(0).get("kcje"));
					}
					title.setText("上一笔入库单据");
					setAdapter_ruku();
					break;
				case 2:
					ls=dm_op.Gt_Moved(id, movedColumns);
					for(int j=0;j<ls.size();j++){
						ls2=dm.Gethp(hpColumns, (String)ls.get(j).get("hpid"));
						ls.get(j).put("hpmc", ls2.get(0).get("hpmc"));
						ls.get(j).put("hpbm", ls2.get(0).get("hpbm"));
						ls.get(j).put("ggxh", ls2.get(0).get("ggxh"));
						ls.get(j).put("CurrKC", ls2.get(0).get("CurrKC"));
						ls.get(j).put("kcje", ls2.get(0).get("kcje"));
					}
					title.setText("上一笔出库单据");
					setAdapter_chuku();
					break;
				default:
					break;
				}
		}
	}
	public void setAdapter_ruku(){
		// The key and id arrays pair up by position, for example msl to itemmsl.
		listItemAdapter=new SimpleAdapter(this, ls, R.layout.djdetailsitem_ruku, listKeys, new int[]{R.id.itemname,R.id.itemcode,R.id.itemgg,R.id.itemnum,R.id.itemmsl});
		list.setAdapter(listItemAdapter);
	}
	public void setAdapter_chuku(){
		listItemAdapter=new SimpleAdapter(this, ls, R.layout.djdetailsitem_chuku, listKeys, new int[]{R.id.itemname,R.id.itemcode,R.id.itemgg,R.id.itemnum,R.id.itemmsl});
		list.setAdapter(listItemAdapter);
	}
	public void setAdapter_check(){
		Checked_Adapter cked_adapter=new Checked_Adapter(this, ls);
		list.setAdapter(cked_adapter);
	}
	public void setAdapter_del(){
		// Shows lis with the check flag of each line, and op lets the adapter vary the row by
		// document type.
		DJ_details_del_Adapter cked_adapter=new DJ_details_del_Adapter(this, lis,op);
		list.setAdapter(cked_adapter);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // In selection mode, Back returns to view mode and consumes the key by returning true. In
        // view mode it opens MainActivity, finishes, and still passes the key to the superclass.
        boolean flag = true;  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	if(!this.flag){
        		this.flag=true;
        		butlayout.setVisibility(View.GONE);
    			djbutlayout.setVisibility(View.VISIBLE);
        		switch (op) {
    			case 0:
    				setAdapter_check();
    				return flag;
    			case 1:
    				setAdapter_ruku();
    				return flag;
    			case 2:
    				setAdapter_chuku();
    				return flag;
    			default:
    				return flag;
    			}
        	}
        	Intent i=new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
        }  
        flag = super.onKeyDown(keyCode, event);  
        return flag;  
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent i=new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// Counts the checked lines, and the confirm dialog only opens when at least one is
			// checked.
			int m=0;
			for(int k=0;k<lis.size();k++){
				if((Boolean)lis.get(k).get("check"))
					m++;
			}
			if(m!=0){
				final AlertDialog.Builder builder=new AlertDialog.Builder(this);
    			builder.setMessage("确认删除？");
    			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					builder.create().dismiss();
    					pro_dialog=ProgressDialog.show(DJ_last.this, "删除明细...", "正在删除。。。。请稍候！");
    					mthread=new Thread(new Runnable() {
    						
    						@Override
    						public void run() {
    							Looper.prepare();
    							for(int j=0;j<lis.size();j++){
    								hpid=(String)lis.get(j).get("hpid");
    								String hpd_id=(String)lis.get(j).get("hpd_id");
    								msl=(String)lis.get(j).get("msl");
    								num=(String)lis.get(j).get("CurrKC");
    								zj=(String)lis.get(j).get("zj");
    								bkcje=(String)lis.get(j).get("bkcje");
    								bzkc=(String)lis.get(j).get("bzkc");
    								// Unchecked lines are left alone, and lines missing hpid, msl
    								// or CurrKC are skipped without being counted.
    								if((Boolean)lis.get(j).get("check")){
    									if(hpid!=null&&msl!=null&&num!=null)
    										switch (op) {
    										case 0:
    											// For op 0 the undo stock is CurrKC - msl + bzkc,
    											// for example 10 - 4 + 3 = 9. A negative result
    											// keeps the line, bumps number, and records only the
    											// first such name.
    											if((Float.parseFloat(num)-Float.parseFloat(msl)+Float.parseFloat(bzkc))<0){
    												if(number==0){
    													name=(String)lis.get(j).get("hpmc");
    													if(name==null){
    			    		            				 	   name="";
    			    		            				}
    												}
    			            						number++;
    			            						break;
    			            					}
    											// The line is removed before the database work, and
    											// j-- makes sure the element that shifts into index
    											// j is not skipped.
    											lis.remove(j);
    											nn=String.valueOf(Float.parseFloat(num)-Float.parseFloat(msl)+Float.parseFloat(bzkc));
    											dm_op.Update_HPKC(hpid, nn);
    											dm_op.Del_Moved_id(hpd_id);
    											j--;
    											break;
    										case 1:
    											// For op 1 the undo stock is CurrKC - msl, for
    											// example 10 - 4 = 6. A negative result is refused
    											// as in op 0.
    											if((Float.parseFloat(num)-Float.parseFloat(msl))<0){
    												if(number==0){
    													name=(String)lis.get(j).get("hpmc");
    													if(name==null){
    			    		            				 	   name="";
    			    		            				}
    												}
    			            						number++;
    			            						break;
    			            					}
    											lis.remove(j);
    											nn=String.valueOf(Float.parseFloat(num)-Float.parseFloat(msl));
    											dm_op.Update_HPKC(hpid, nn);
    											dm_op.Del_Moved_id(hpd_id);
    											j--;
    											break;
    										// For op 2 the quantity is added back, for example 10
    										// + 4 = 14, with no lower-bound check.
    										case 2:
    											lis.remove(j);
    											nn=String.valueOf(Float.parseFloat(num)+Float.parseFloat(msl));
    											dm_op.Update_HPKC(hpid, nn);
    											dm_op.Del_Moved_id(hpd_id);
    											j--;
    											break;
    										default:
    											break;
    										}
    									
    								}
    							}
    							// After the lines are removed, the document header totals are
    							// rebuilt from what remains, or the header is deleted if no lines
    							// are left.
    							if(op==0){
    								update_moved_check(id);
    							}
    							else 
    								update_moved(id);
    							// The screen updates happen in mHandler on the main thread once
    							// this message arrives.
    							Message msg=new Message();
    							msg.what=1;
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
			}
			break;
		// Marks every line as checked, so the label shows the full line count.
		case R.id.all:
			for( int j=0;j<lis.size();j++){
				lis.get(j).put("check", true);
			}
			ok.setText("删除("+String.valueOf(lis.size())+")");
			setAdapter_del();
			break;
		case R.id.no_all:
			// Flips each line's check flag, and g counts only the lines that are checked after the
			// flip.
			int g=0;
			for( int j=0;j<lis.size();j++){
				if((Boolean)lis.get(j).get("check")){
					lis.get(j).put("check", false);
				}
				else{
					lis.get(j).put("check", true);
					g++;
				}
			}
			ok.setText("删除("+String.valueOf(g)+")");
			setAdapter_del();
			break;
		case R.id.del:			
			// Entering selection mode makes lis the same list object as ls, so the check keys land
			// in ls's maps too, and clears every check.
			if(flag){
				butlayout.setVisibility(View.VISIBLE);
    			djbutlayout.setVisibility(View.GONE);
    			flag=false;
    			lis=ls;
    			for( int j=0;j<ls.size();j++){
    				lis.get(j).put("check",false);
    			}
    			setAdapter_del();
			}
			else{
				// Leaving selection mode puts back the view adapter for the current op.
				flag=true;
				butlayout.setVisibility(View.GONE);
    			djbutlayout.setVisibility(View.VISIBLE);
    			switch (op) {
    			case 0:
    				setAdapter_check();
    				break;
    			case 1:
    				setAdapter_ruku();
    				break;
    			case 2:
    				setAdapter_chuku();
    				break;
    			default:
    				break;
    			}
			}
			break;
		case R.id.alter_dj:
			if(id!=null){
				Intent intent=new Intent(this,Alter_DJ.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.del_dj:
			final AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("确认删除？");
			// Whole-document delete: the first pass counts the lines whose undo would make stock
			// negative, and the second pass writes stock only when that count is zero, except for
			// op 2.
			number=0;
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().dismiss();
					pro_dialog=ProgressDialog.show(DJ_last.this, "删除明细...", "正在删除。。。。请稍候！");
					mthread=new Thread(new Runnable() {
						
						@Override
						public void run() {
							Looper.prepare();
							// For op 1, each line with CurrKC - msl below 0 is counted, and name
							// is overwritten every time, so the last such goods name is kept.
							if(op==1){
								for(int j=0;j<ls.size();j++){
									msl=(String)ls.get(j).get("msl");
									num=(String)ls.get(j).get("CurrKC");
									if(msl!=null&&num!=null)
            							if(Float.parseFloat(num)-Float.parseFloat(msl)<0){
            								name=(String)ls.get(j).get("hpmc");
            								if(name==null){
		            				 	   		name="";
		            				 		}
            								number++;
            							}		            							
            					}
							}
							else if(op==0){
								// For op 0 the check is CurrKC - msl + bzkc below 0, and name is
								// set only for the first such line.
								for(int j=0;j<ls.size();j++){
									msl=(String)ls.get(j).get("msl");
									num=(String)ls.get(j).get("CurrKC");
									bzkc=(String)ls.get(j).get("bzkc");
									if(msl!=null&&num!=null&&bzkc!=null)
            							if((Float.parseFloat(num)-Float.parseFloat(msl)+Float.parseFloat(bzkc))<0){
            								if(number==0){
		    									name=(String)ls.get(j).get("hpmc");
		    									if(name==null){
		    			    		            	name="";
		    			    		            }
		    								}
		            						number++;
            							}		            							
            					}
							}
							// Stock is written here, but the line and header rows are deleted only
							// in mHandler after number has been checked.
							for(int j=0;j<ls.size();j++){
								hpid=(String)ls.get(j).get("hpid");
								msl=(String)ls.get(j).get("msl");
								num=(String)ls.get(j).get("CurrKC");
								bzkc=(String)ls.get(j).get("bzkc");
								if(hpid!=null&&msl!=null&&num!=null)
									switch (op) {
									case 0:
			            				// A line without bzkc is skipped here, as in the first pass.
			            				if(number==0&&bzkc!=null){
			            					nn=String.valueOf(Float.parseFloat(num)-Float.parseFloat(msl)+Float.parseFloat(bzkc));
			            					dm_op.Update_HPKC(hpid, nn);
			            				}
			            				
			            				break;
									case 1:
			            				if(number==0){
			            					nn=String.valueOf(Float.parseFloat(num)-Float.parseFloat(msl));
			            					dm_op.Update_HPKC(hpid, nn);
			            				}
			            				
			            				break;
			            			case 2:
			            				nn=String.valueOf(Float.parseFloat(num)+Float.parseFloat(msl));
			            				dm_op.Update_HPKC(hpid, nn);
			            				break;			            			
			            			default:
			            				break;
			            			}
							}
							// A message with what 2 asks mHandler to finish the whole-document
							// delete or to report the refusal.
							Message msg=new Message();
							msg.what=2;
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
		default:
			break;
		}
	}
	/**
	 * Rebuilds the header summary as count A quantity A amount, summing msl and zj with empty
	 * strings counted as 0. For example, 3 lines with msl totalling 5.0 and zj totalling 12.5 give
	 * "3A5A12.5", and a quantity of 5.5 gives "3A5.5A12.5".
	 */
	public void update_moved(String mid){
		List<Map<String, Object>> lss=dm_op.Gt_Moved(mid, movedColumns);
		float znum=0,zje=0;
		if(lss.size()!=0){
			String total,je,details;
			for(int i=0;i<lss.size();i++){
				total=(String)lss.get(i).get("msl");
				je=(String)lss.get(i).get("zj");
				if(total!=null){
					if(total.equals(""))total="0";
					znum+=Float.parseFloat(total);
				}
				if(je!=null){
					if(je.equals(""))je="0";
					zje+=Float.parseFloat(je);
				}
			}
			// A whole quantity is printed without its decimal part. zje is always printed as a
			// float.
			if(Math.round(znum)-znum==0)
				details=String.valueOf(lss.size())+"A"+String.valueOf((int)znum)+"A"+String.valueOf(zje);
			else
				details=String.valueOf(lss.size())+"A"+String.valueOf(znum)+"A"+String.valueOf(zje);
			dm_op.Update_MoveM(details, mid);
		}
		else 
			dm_op.Del_Movem(mid);
	}
	/**
	 * For op 0 the summary is count A profit A loss, using dm_ck's totals for this document. A
	 * document with no lines left is deleted.
	 */
	public void update_moved_check(String mid){
		List<Map<String, Object>> lss=dm_op.Gt_Moved(mid, movedColumns);
		if(lss.size()==0){		
			dm_op.Del_Movem(mid);
		}
		else{		
			String details=String.valueOf(lss.size())+"A"+dm_ck.GtAmount_profit(mid)+"A"+dm_ck.GtAmount_lose(mid);
			dm_op.Update_MoveM(details, mid);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int num=0;
		Intent it=new Intent();
		// In selection mode, a tap toggles the row's CheckBox, if the row has one, and saves its
		// state into that line's map before recounting.
		if(!flag){
			CheckBox cb = (CheckBox) arg1.findViewById(R.id.ck);
			if(cb!=null){
	    		cb.toggle();
	    		lis.get(arg2).put("check", cb.isChecked());
	    	}
			for(int k=0;k<lis.size();k++){
				if((Boolean)lis.get(k).get("check"))
					num++;
			}
			// The delete button shows the checked count, or no count when nothing is checked. Past
			// 999 a dialog asks the user to delete the selected lines first.
			if(num>0&&num<999)
				ok.setText("删除("+String.valueOf(num)+")");
			else if(num==0)
				ok.setText("删除");
			else if(num>999){
				final AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("请先删除已选中的项，再继续操作。");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.create().show();
			}
				
		}
		else{
			// In view mode, a tap opens the editor for the tapped line. The line's hpid goes
			// through a static field, and its old values go through extras.
			switch (op) {
			case 0:
				// Op 0 opens Check_op with save set to 1, passing the line's bzkc and msl.
				Check_op.op=0;
				Check_op.id=(String)ls.get(arg2).get("hpid");				
				it.setClass(this, Check_op.class);
				it.putExtra("save", 1);
				it.putExtra("before_num", (String)ls.get(arg2).get("bzkc"));
				it.putExtra("num", (String)ls.get(arg2).get("msl"));
				startActivity(it);
				finish();
				break;
			case 1:
				// Op 1 and 2 both open Ruku_op and differ only in the op_type set on Add_DJ, 2 or
				// 3.
				Add_DJ.op_type=2;
				Ruku_op.id=(String)ls.get(arg2).get("hpid");
				it.setClass(this, Ruku_op.class);
				it.putExtra("before_num", (String)ls.get(arg2).get("bzkc"));
				it.putExtra("num", (String)ls.get(arg2).get("msl"));
				it.putExtra("dj", (String)ls.get(arg2).get("dj"));
				it.putExtra("zj", (String)ls.get(arg2).get("zj"));
				it.putExtra("bkcje", (String)ls.get(arg2).get("bkcje"));
				startActivity(it);
				finish();
				break;
			case 2:
				Add_DJ.op_type=3;
				Ruku_op.id=(String)ls.get(arg2).get("hpid");
				it.setClass(this, Ruku_op.class);
				it.putExtra("before_num", (String)ls.get(arg2).get("bzkc"));
				it.putExtra("num", (String)ls.get(arg2).get("msl"));
				it.putExtra("dj", (String)ls.get(arg2).get("dj"));
				it.putExtra("zj", (String)ls.get(arg2).get("zj"));
				it.putExtra("bkcje", (String)ls.get(arg2).get("bkcje"));
				startActivity(it);
				finish();
				break;
			default:
				break;
			}		
		}
	}
	/**
	 * Runs on the main thread and finishes the two delete flows after their worker threads post
	 * what 1 or what 2.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A toast names one goods item and gives how many lines were refused for lack of
				// stock.
				if(number!=0){
					Toast.makeText(DJ_last.this, name+"等"+String.valueOf(number)+"种货品库存不足", Toast.LENGTH_SHORT).show();
					number=0;
				}
				int m=0;
				for(int k=0;k<lis.size();k++){
					if((Boolean)lis.get(k).get("check"))
						m++;
				}
				// ls is pointed back at the trimmed lis, so leaving selection mode shows only the
				// lines that remain.
				ls=lis;
				ok.setText("删除("+String.valueOf(m)+")");
				setAdapter_del();
				pro_dialog.dismiss();
				break;
			case 2:
					// If any line was refused, the whole document is kept and only the progress
					// dialog closes. Stock already written for op 2 stays as it is.
					if(number!=0){
						Toast.makeText(DJ_last.this, name+"等"+String.valueOf(number)+"种库存不足", Toast.LENGTH_SHORT).show();
						number=0;
						pro_dialog.dismiss();
						break;
					}
					pro_dialog.dismiss();
					// Deletes every line and then the header, and then returns to MainActivity.
					dm_op.Del_Moved(id);
					dm_op.Del_Movem(id);
					Intent i=new Intent(DJ_last.this,MainActivity.class);
					startActivity(i);
					finish();
				break;
			default:
				break;
			}
		}
		
	};
}
