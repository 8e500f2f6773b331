/*
 * Edits the header of an existing document, whose id is DJ_last.id, in one of three modes chosen
 * by DJ_last.op: 0 for stocktake, 1 for inbound and 2 for outbound. init loads the record through
 * Gt_Movem and fills the views. It then applies any values carried back in the intent. Picking a
 * number or a unit opens another screen and finishes this one. Before that, saveView copies the
 * current texts into static fields, and setView restores them when the intent carries save=1.
 * Confirming writes the header with Update_MoveM and copies the type onto the detail rows with
 * Update_MoveD_type.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//修改单据
public class Alter_DJ extends Activity implements View.OnClickListener {
	Button ok;
	ImageButton back;
	TextView title;
	TextView type;
	TextView dt;
	TextView dh;
	TextView dw;
	EditText jbr;
	EditText bz;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(Alter_DJ.this);
	List<Map<String, Object>> ls;
	/**
	 * Column names passed to Gt_Movem; init reads each row map back by these same names.
	 */
	String[] keys={"mvdh","mvdt","dwName","jbr","bz","actType"};
	LinearLayout dhlayout;
	LinearLayout dwlayout;
	LinearLayout typelayout;
	/**
	 * Raw values loaded from the record; they are only used inside init to fill the views.
	 */
	String DT;
	String DH;
	String DW;
	String JBR;
	String BZ;
	String TYPE;
	DataBaseCheckMethod dm_ck=new DataBaseCheckMethod(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_dj);
		initControl();
		init();
	}
	
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		ok=(Button)findViewById(R.id.ok);
		title=(TextView)findViewById(R.id.title);
		type=(TextView)findViewById(R.id.type);
		dt=(TextView)findViewById(R.id.date);
		dh=(TextView)findViewById(R.id.dh);
		dw=(TextView)findViewById(R.id.dw);
		jbr=(EditText)findViewById(R.id.jbr);
		bz=(EditText)findViewById(R.id.bz);
		dhlayout=(LinearLayout)findViewById(R.id.dhlayout);
		dwlayout=(LinearLayout)findViewById(R.id.dwlayout);
		typelayout=(LinearLayout)findViewById(R.id.typelayout);
		
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		dhlayout.setOnClickListener(this);
		dwlayout.setOnClickListener(this);
		typelayout.setOnClickListener(this);
		
		// Mode 0 hides the type row, so a stocktake never gets a type; any other mode keeps the
		// layout's default title.
		switch (DJ_last.op) {
		case 0:
			typelayout.setVisibility(View.GONE);
			title.setText("修改盘库单据");
			break;
		case 1:
			title.setText("修改入库单据");
			break;
		case 2:
			title.setText("修改出库单据");
			break;
		default:
			break;
		}
	}

	public void init() {
		ls=dm_op.Gt_Movem(DJ_last.id, keys);
		// Exactly one row is expected; zero or several rows only show the toast and leave the
		// views unfilled.
		if(ls.size() == 1){
			DT=(String) ls.get(0).get("mvdt");
			// Assumes the stored value has at least 10 characters; "YYYY-MM-DD hh:mm:ss" is shown
			// as "YYYY-MM-DD".
			if(DT!=null)dt.setText(DT.substring(0, 10));//只取日期部分 YYYY-MM-DD
			DH=(String) ls.get(0).get("mvdh");
			if(DH!=null)dh.setText(DH);
			DW=(String) ls.get(0).get("dwName");
			if(DW!=null)dw.setText(DW);
			JBR=(String) ls.get(0).get("jbr");
			if(JBR!=null)jbr.setText(JBR);
			BZ=(String) ls.get(0).get("bz");
			if(BZ!=null)bz.setText(BZ);
			TYPE=(String) ls.get(0).get("actType");
			if(TYPE!=null)type.setText(TYPE);
			
		}else{
			Toast.makeText(this, "数据出错，单据ID重复", Toast.LENGTH_SHORT).show();
		}
		
		// Order matters: the saved static texts are restored first, then a dw or dh extra
		// overwrites them, so a value just picked on the other screen wins.
		Intent i=getIntent();
		if(i.getIntExtra("save", 0)==1){setView();}
		if(i.getStringExtra("dw")!=null){dw.setText(i.getStringExtra("dw"));}
		if(i.getStringExtra("dh")!=null){dh.setText(i.getStringExtra("dh"));}

	}
	/**
	 * Static so the texts survive this activity finishing and a fresh instance being created on
	 * return.
	 */
	public static String sdh,sdw,sjbr,sbz;
	public void saveView(){
		sdh=dh.getText().toString();
		sdw=dw.getText().toString();
		sjbr=jbr.getText().toString();
		sbz=bz.getText().toString();
	}
	public void setView(){
		dh.setText(sdh);
		dw.setText(sdw);
		jbr.setText(sjbr);
		bz.setText(sbz);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to the document list and finishes, but still lets the default key handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(Alter_DJ.this, DJ_last.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch (v.getId()) {
		case R.id.back:
			i.setClass(this, DJ_last.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// Only the document number is required; an empty unit, handler or remark is stored as
			// an empty string.
			if(!dh.getText().toString().equals("")){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认修改单据详情？");
			builder.setPositiveButton("修改",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
							// The header is updated first, then every detail row of the same id
							// gets the new type text.
							dm_op.Update_MoveM(DJ_last.id, dh.getText().toString(), dw.getText().toString(), jbr.getText().toString(), bz.getText().toString(),type.getText().toString());
							dm_op.Update_MoveD_type(DJ_last.id, type.getText().toString());
							Toast.makeText(Alter_DJ.this, "修改成功", Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
						}
					});
			builder.create().show();
			}else{
				Toast.makeText(this, "单号不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dhlayout:
			saveView();
			// Maps mode 0, 1 and 2 to Add_DJ.op_type 3, 4 and 5; any other mode leaves op_type as
			// it was.
			switch (DJ_last.op) {
			case 0:
				Add_DJ.op_type=3;
				break;
			case 1:
				Add_DJ.op_type=4;
				break;
			case 2:
				Add_DJ.op_type=5;
				break;
			default:
				break;
			}
			i.setClass(Alter_DJ.this, Dh_pref.class);
			i.putExtra("dh", dh.getText().toString());
			startActivity(i);
			finish();			
			break;
		case R.id.dwlayout:
			saveView();
			i.setClass(Alter_DJ.this, DW_chose.class);
			// The chooser's static from flag is set to 1 before the chooser starts.
			DW_chose.from=1;
			startActivity(i);
			finish();	
			break;
		case R.id.typelayout:
			// Starts empty, so in mode 0 or an unknown mode the dialog lists no items.
			List<Map<String, Object>> lss=new ArrayList<Map<String,Object>>();
			switch (DJ_last.op) {
			case 1:
				lss=dm_ck.Gt_Type("入库类型", "dwName");
				break;
			case 2:
				lss=dm_ck.Gt_Type("出库类型", "dwName");
				break;
			default:
				break;
			}
			// Item labels come from the dwName column of each type row, in query order.
			final String[] ss = new String[lss.size()];
					for (int n = 0; n < lss.size(); n++) {
						ss[n] = (String) lss.get(n).get("dwName");
					}
					AlertDialog.Builder builder_type = new AlertDialog.Builder(this); // 创建一个新的构建器来创建警告对话框
					builder_type.setTitle("请选择类型");
					// With -1 no item is pre-checked. A tap only changes the shown text; nothing
					// is saved until the user confirms with ok.
					builder_type.setSingleChoiceItems(ss, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) { 				
									type.setText(ss[which]);
									dialog.dismiss();								
								}
							});
				builder_type.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											dialog.dismiss();
								}
							});
					builder_type.create().show();
			break;

		default:
			break;
		}
	}
}
