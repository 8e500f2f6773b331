/*
 * Edits three custom field values stored through DataBaseCheckMethod. init loads them with Gt_Res
 * into the three EditTexts. Save clears the stored values with Del_Res and inserts one row per
 * field, fields 1 to 3 in order. All three inputs share one CheckEditWatcher instance. Back, from
 * the button or the key, opens Parameter and finishes.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.helper.CheckEditWatcher;

import java.util.List;
import java.util.Map;

public class Parameter_Pref extends Activity implements View.OnClickListener{
	/**
	 * Created during field initialization with this activity as context, which happens before
	 * onCreate runs.
	 */
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);
	ImageButton back,save;
	EditText res1,res2,res3;
	List<Map<String, Object>> ls;
	CheckEditWatcher cked=new CheckEditWatcher();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parameter_pref);
		initControl();
		init();
	}
		
	public void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		save=(ImageButton)findViewById(R.id.ok);
		res1=(EditText)findViewById(R.id.res1);
		res2=(EditText)findViewById(R.id.res2);
		res3=(EditText)findViewById(R.id.res3);
		res1.addTextChangedListener(cked);
		res2.addTextChangedListener(cked);
		res3.addTextChangedListener(cked);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	public void init(){
		ls=dm_ck.Gt_Res();
		// If Gt_Res returns nothing, the fields stay blank. Otherwise rows 0, 1 and 2 are read in
		// order, each under its own field key, the same order in which save inserts them.
		if (ls.size()!=0){
			String s=(String)ls.get(0).get("自定义字段1");
			// A null value is turned into an empty string before setText.
			if (s==null){
				res1.setText("");
			}else{
				res1.setText((String)ls.get(0).get("自定义字段1"));
			}
			s=(String)ls.get(1).get("自定义字段2");
			if (s==null){
				res2.setText("");
			}else{
				res2.setText((String)ls.get(1).get("自定义字段2"));
			}
			s=(String)ls.get(2).get("自定义字段3");
			if (s==null){
				res3.setText("");
			}else{
				res3.setText((String)ls.get(2).get("自定义字段3"));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch(v.getId()){
		case R.id.back:
			i.setClass(this, Parameter.class);
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// Empty inputs are still inserted, as empty strings, so each save makes three
			// Insert_Res calls after Del_Res.
			dm_ck.Del_Res();
			dm_ck.Insert_Res("自定义字段", "自定义字段1", res1.getText().toString());
			dm_ck.Insert_Res("自定义字段", "自定义字段2", res2.getText().toString());
			dm_ck.Insert_Res("自定义字段", "自定义字段3", res3.getText().toString());
			// Saving keeps the user on this screen; only back leaves it.
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Parameter_Pref.this, Parameter.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
