/*
 * Edits an eleven-field record. onCreate binds the views and, when the static from flag is 2,
 * loads the row named by the intent's id extra into the fields. Save writes the fields through
 * DataBaseOperateMethod.Add_DW. In edit mode it then removes the old row, stores the id from
 * Gt_cp_id in DW_info.id and opens DW_info; otherwise it clears the form for the next entry. The
 * contact button picks a phone contact and copies its name and its home and mobile numbers into
 * lxr, tel and phone, while the back button and the Back key both open the screen chosen by from
 * and finish this one.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.CheckEditWatcher;

import java.util.List;
import java.util.Map;

public class Add_DW extends Activity implements View.OnClickListener{
	EditText name,addr,fax,yb,net,lxr,phone,tel,qq,email,bz;
	ImageButton back,ok;
	Button tong;
	CheckEditWatcher cked = new CheckEditWatcher();
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	/**
	 * Column keys passed to Gt_cp; setTextView reads the returned row by the first eleven keys,
	 * and dwtype is requested but shown in no field.
	 */
	String[]str={"dwName","addr","fax","yb","net","lxr","phone","tel","qq","email","bz","dwtype"};
	/**
	 * Set by init from the intent extra and read later by the save branch's Del_CP call; being
	 * static, it is shared by every instance of this screen.
	 */
	private static String id;
	private List<Map<String, Object>> ls;
	/**
	 * Public static mode flag assigned outside this class. Values 0 and 1 only pick the screen
	 * that back returns to (DW_chose, DW_list); 2 also turns on edit mode and returns to DW_info.
	 * It keeps its value until something else assigns it.
	 */
	public static int from=0;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_dw);
		initControl();
		// Only in edit mode is the form prefilled; otherwise every field starts empty.
		if(from==2)
			init();
		
	}

	public void initControl()
	{
		ok=(ImageButton)findViewById(R.id.save);
		back=(ImageButton)findViewById(R.id.back);
		tong=(Button)findViewById(R.id.tong);
		
		name=(EditText)findViewById(R.id.name);
		addr=(EditText)findViewById(R.id.addr);
		fax=(EditText)findViewById(R.id.fax);
		yb=(EditText)findViewById(R.id.yb);
		net=(EditText)findViewById(R.id.net);
		lxr=(EditText)findViewById(R.id.lxr);
		phone=(EditText)findViewById(R.id.phone);
		tel=(EditText)findViewById(R.id.tel);
		email=(EditText)findViewById(R.id.email);
		qq=(EditText)findViewById(R.id.qq);
		bz=(EditText)findViewById(R.id.bz);
		
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		tong.setOnClickListener(this);
		
		// Only these four fields get the shared CheckEditWatcher; the other seven have none.
		name.addTextChangedListener(cked);
		addr.addTextChangedListener(cked);
		lxr.addTextChangedListener(cked);
		bz.addTextChangedListener(cked);

	}
	public void init()
	{
		id = this.getIntent().getStringExtra("id");
		// A missing or empty id leaves the form blank even in edit mode, and id keeps that value
		// for the later save.
		if(id!=null&&!id.equals(""))
		{
			ls=dm_op.Gt_cp(0,str,id);
			setTextView();
		}	
		
	}
	public void setTextView()
	{
		// Expects ls to hold at least one row and uses only the first; each field is written only
		// when its key maps to a non-null value, so a null column leaves that field unchanged.
		if(ls.get(0).get("dwName")!=null)
			name.setText((String)ls.get(0).get("dwName"));
		if(ls.get(0).get("addr")!=null)
			addr.setText((String)ls.get(0).get("addr"));
		if(ls.get(0).get("fax")!=null)
			fax.setText((String)ls.get(0).get("fax"));
		if(ls.get(0).get("yb")!=null)
			yb.setText((String)ls.get(0).get("yb"));
		if(ls.get(0).get("net")!=null)
			net.setText((String)ls.get(0).get("net"));
		if(ls.get(0).get("lxr")!=null)
			lxr.setText((String)ls.get(0).get("lxr"));
		if(ls.get(0).get("phone")!=null)
			phone.setText((String)ls.get(0).get("phone"));
		if(ls.get(0).get("tel")!=null){
			tel.setText((String)ls.get(0).get("tel"));
			
		}
			
		if(ls.get(0).get("qq")!=null)
			qq.setText((String)ls.get(0).get("qq"));
		if(ls.get(0).get("email")!=null)
			email.setText((String)ls.get(0).get("email"));
		if(ls.get(0).get("bz")!=null)
			bz.setText((String)ls.get(0).get("bz"));
	}
	@Override
	public void onClick(View v) {
		Intent i=new Intent();

		switch(v.getId())
		{
		case R.id.back:
			// For a from value other than 0, 1 or 2, no target class is set on the intent.
			switch(from)
			{
			case 0:
				i.setClass(this, DW_chose.class);
				break;
			case 1:
				i.setClass(this, DW_list.class);
				break;
			case 2:
				i.setClass(this, DW_info.class);
				break;
			
			}
			startActivity(i);
			finish();
			break;
		case R.id.save:

			
			// Only an empty name stops the save; every other field may be left empty.
			if(name.getText().toString().equals(""))
			{
				Toast.makeText(this, "单位名称不能不为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(from==2)
			{
				// Editing is done as an insert of the current field values followed by Del_CP on
				// the old id, so the stored record is replaced rather than updated in place;
				// DW_info is then given the id returned by Gt_cp_id before it is opened.
				dm_op.Add_DW(0,name.getText().toString(), addr.getText().toString(), fax.getText().toString(), 
							yb.getText().toString(), net.getText().toString(), lxr.getText().toString()
							,phone.getText().toString(),tel.getText().toString(),qq.getText().toString(),email.getText().toString(),
							bz.getText().toString());
				dm_op.Del_CP(id);	
				DW_info.id=dm_op.Gt_cp_id();
				Toast.makeText(this, "修改单位成功", Toast.LENGTH_SHORT).show();
				i.setClass(this, DW_info.class);
				startActivity(i);
				finish();
			}
			else
			{
				dm_op.Add_DW(0,name.getText().toString(), addr.getText().toString(), fax.getText().toString(), 
						yb.getText().toString(), net.getText().toString(), lxr.getText().toString()
						,phone.getText().toString(),tel.getText().toString(),qq.getText().toString(),email.getText().toString(),
						bz.getText().toString());
				// After an add the screen stays open with every field cleared for the next entry.
				initView();
				Toast.makeText(this, "添加单位成功", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.tong:	
			// Request code 1 must match the case handled in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI); 
			startActivityForResult(intent, 1); 
			break;
		}


		
	}

	public void initView()
	{
		name.setText("");
		addr.setText("");
		fax.setText("");
		yb.setText("");
		net.setText("");
		lxr.setText("");
		phone.setText("");
		tel.setText("");
		qq.setText("");
		email.setText("");
		bz.setText("");
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Same from-based navigation as the back button; the key event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
	 		  Intent i=new Intent();
	 			switch(from)
	 			{
	 			case 0:
	 				i.setClass(this, DW_chose.class);
	 				break;
	 			case 1:
	 				i.setClass(this, DW_list.class);
	 				break;
	 			case 2:
	 				i.setClass(this, DW_info.class);
	 				break;
	 			
	 			}
	 			startActivity(i);
	 			finish();

        } 
         return super.onKeyDown(keyCode, event); 
	}
		
	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) { 
        super.onActivityResult(reqCode, resultCode, data); 
         
        switch (reqCode) { 
        case (1) : 
            // A cancelled pick, or any other result code, changes nothing.
            if (resultCode == Activity.RESULT_OK) { 
                Uri contactData = data.getData(); 
                Cursor c = managedQuery(contactData, null, null, null, null); 
                if (c.moveToFirst()) { 
                    // The display name from the first row of the picked contact goes into lxr.
                    String name = c.getString(c.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME)); 
                    this.lxr.setText(name);
                    String contactId = c.getString(c.getColumnIndex(android.provider.ContactsContract.Contacts._ID)); 
                     // Selects every phone row whose CONTACT_ID equals the picked contact's _ID,
                     // with the id concatenated into the selection string.
                     Cursor phones = getContentResolver().query(
                                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                                null, 
                                 android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                null, 
                                null); 
                     // tel and phone are cleared only when the contact has at least one phone row,
                     // so a contact with no numbers keeps the values already typed.
                     if(phones.moveToFirst())
                     {
                    	 this.tel.setText("");
                    	 this.phone.setText("");
                    	 for (phones.moveToFirst(); !phones.isAfterLast(); phones.moveToNext()) 
                     	{ 
                     		int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE); 
                     		int typeindex = phones.getInt(index); 
                     		String Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)); 
                     		// Home numbers go to tel and mobile numbers to phone, other types are
                     		// skipped, and a later number of the same type overwrites an earlier
                     		// one. Example: home 111, mobile 222 and work 333 give tel 111 and
                     		// phone 222.
                     		switch(typeindex) 
                             { 
                     			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: 
                     				this.tel.setText(Number);
                     				break; 
                     			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: 
                     				this.phone.setText(Number);
                     			break; 
                             } 
                     		
                     	}
                     }
                     if (!phones.isClosed()) { 
                    	 phones.close(); 
                     } 
                } 
            } 
            break; 
         } 
    } 
}
