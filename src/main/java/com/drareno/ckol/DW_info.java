/*
 * Shows one trading partner's details, loaded by the id that DW_list stores in the static id
 * before starting this screen. init queries the row through dm_op, and setTextView copies each
 * non-null column into its TextView, turning the tel column into tappable dial links. Back returns
 * to DW_list. The edit button hands the same id to Add_DW with Add_DW.from set to 2.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.ckol.database.DataBaseOperateMethod;

import java.util.List;
import java.util.Map;

public class DW_info extends Activity implements View.OnClickListener{
	ImageButton back,alter;
	TextView name,addr,fax,yb,net,lxr,phone,tel,email,qq,bz;
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(DW_info.this);
	String columns[]={"dwName",
			"addr",
			"fax",
			"yb",
			"net",
			"lxr",
			"phone",
			"tel",
			"qq",
			"email",
			"bz",
			"dwtype"
			};
	/** 上个页面的id */
	public static String id;
	List<Map<String, Object>> ls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dwinfo);
		initControl();
		init();
	}
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		alter=(ImageButton)findViewById(R.id.alter);
		name=(TextView)findViewById(R.id.name);
		addr=(TextView)findViewById(R.id.addr);
		fax=(TextView)findViewById(R.id.fax);
		yb=(TextView)findViewById(R.id.yb);
		net=(TextView)findViewById(R.id.net);
		lxr=(TextView)findViewById(R.id.lxr);
		phone=(TextView)findViewById(R.id.phone);
		tel=(TextView)findViewById(R.id.tel);
		email=(TextView)findViewById(R.id.email);
		qq=(TextView)findViewById(R.id.qq);
		bz=(TextView)findViewById(R.id.bz);

		
		back.setOnClickListener(this);
		alter.setOnClickListener(this);
	}
	
	public void init(){
		// Only the first returned row is used, so at least one row must come back for the given
		// id, or setTextView throws on get(0).
		ls=dm_op.Gt_cp(0,columns,id);
		setTextView();
	}
	
	public void setTextView(){
		// Null columns are skipped, so their views keep whatever text the layout gives them.
		if (ls.get(0).get("dwName")!=null) {
			name.setText((String) ls.get(0).get("dwName"));
		}
		if (ls.get(0).get("addr")!=null) {
			addr.setText((String) ls.get(0).get("addr"));
		}
		if (ls.get(0).get("fax")!=null) {
			fax.setText((String) ls.get(0).get("fax"));
		}
		if (ls.get(0).get("yb")!=null) {
			yb.setText((String) ls.get(0).get("yb"));
		}
		if (ls.get(0).get("net")!=null) {
			net.setText((String) ls.get(0).get("net"));
		}
		if (ls.get(0).get("lxr")!=null) {
			lxr.setText((String) ls.get(0).get("lxr"));
		}
		if (ls.get(0).get("phone")!=null) {
			phone.setText((String) ls.get(0).get("phone"));
		}
		if (ls.get(0).get("tel")!=null) {
			String tel1=(String) ls.get(0).get("tel");
			String ss[]=tel1.split("、");
			SpannableString num1=new SpannableString(tel1);
			// each number separated by "、" gets its own tel: link
			int position=0;
			for (int i = 0; i < ss.length; i++) {
				if (i==0) {
					num1.setSpan(new URLSpan("tel:"+ss[i]),0, ss[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Spans are placed by a running offset. For "123、4567", ss is ["123","4567"].
					// The first link covers 0–3 and position becomes 4, past the one-character
					// separator. The second link covers 4–8 and position becomes 9.
					position=ss[i].length()+1;
				}else {
					num1.setSpan(new URLSpan("tel:"+ss[i]),position, ss[i].length()+position,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					position=ss[i].length()+position+1;
				}
			}
			tel.setText(num1);
			// LinkMovementMethod is what makes the URLSpans respond to taps; without it the
			// numbers would only look like links.
			tel.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (ls.get(0).get("qq")!=null) {
			qq.setText((String) ls.get(0).get("qq"));
		}
		if (ls.get(0).get("email")!=null) {
			email.setText((String) ls.get(0).get("email"));
		}
		if (ls.get(0).get("bz")!=null) {
			bz.setText((String) ls.get(0).get("bz"));
		}
	}
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch (v.getId()) {
		case R.id.back:
			i.setClass(DW_info.this, DW_list.class);
			startActivity(i);
			finish();
			break;
		case R.id.alter:
			i.setClass(DW_info.this, Add_DW.class);
			// Add_DW.from is static and must be set before the activity starts. The value 2 marks
			// this entry point, while DW_list uses 1. The record id travels as the extra id.
			Add_DW.from=2;
			i.putExtra("id", id);
			startActivity(i);
			finish();
			break;
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent();
			i.setClass(DW_info.this, DW_list.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
