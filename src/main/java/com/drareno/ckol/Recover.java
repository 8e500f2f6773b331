/*
 * Restores the app's SQLite database from a backup file in a fixed folder on external storage,
 * then reloads the configuration rows of the restored database into the "MyDB" shared preferences.
 * The user types a file name into ed, or picks one from a FileDialog listing. The ok button copies
 * PATH_FROM plus that name over the database path with CopyFile. After a successful copy, every
 * Gt_Conf row whose GID is not null becomes a preference, and its type depends on the key. The
 * back button and the hardware back key both return to MainActivity.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.dialog.FileDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Recover extends Activity implements View.OnClickListener{
	String PATH_FROM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drareno/备份/";
	/**
	 * This literal is only a default: onCreate replaces it with the path reported by
	 * getDatabasePath before any click can read it.
	 */
	String  PATH_TO = "data/data/com.drareno.ckol/databases/strorage_moblie_ol.db";	
	List<String> files;
	List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
	/**
	 * Built when the activity object is created, before onCreate runs.
	 */
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	FileDialog filedialog;
	int position;
	String[] columns = {"GID","ItemV"};
	SharedPreferences shared;
	ImageButton back;
	Button ok;
	ImageButton look;
	EditText ed;
	TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover);
		// Resolves the real location of the database file for this app's context, which is the
		// file that CopyFile overwrites.
		PATH_TO = getDatabasePath("strorage_moblie_ol.db").getPath();
		initControl();
	}
	
	public void initControl(){
		back = (ImageButton)findViewById(R.id.back);
		look = (ImageButton)findViewById(R.id.look);
		ok = (Button)findViewById(R.id.ok);
		ed = (EditText)findViewById(R.id.ed);
		text  = (TextView)findViewById(R.id.text);
		text.setText("注：图片请自行恢复,浏览范围仅限于目录（"+PATH_FROM+"）");
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		look.setOnClickListener(this);	
		shared = getSharedPreferences("MyDB", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back: 
        	Intent i = new Intent();
        	i.setClass(Recover.this, MainActivity.class);
        	startActivity(i);
        	this.finish();
        	break;       	
        case R.id.ok:
        	File ff = new File(PATH_TO);
        	if (!ff.exists()) {
				// Creates only the missing databases directory, not the file, so that
				// FileOutputStream in CopyFile has a folder to create the target in.
				ff.getParentFile().mkdirs();
			}
        	// The file copied is the one named in ed, typed or picked in the browse dialog.
        	if(ed.getText().toString().equals("")){
        		Toast.makeText(Recover.this, "请输入文件名", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	// The typed name is appended as is, so "a.db" becomes the folder shown in text
        	// followed by "a.db". Any exception while copying gives -1.
        	int result = CopyFile(PATH_FROM+ed.getText().toString(),PATH_TO);
        	if(result==-1){
        		Toast.makeText(Recover.this, "恢复失败", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	if(result==0){
        		// Reads the GID/ItemV pairs from the database that was just copied in, not from
        		// the one that was replaced.
        		ls = dm_op.Gt_Conf(columns);
        		for(int j=0; j<ls.size(); j++){
        			String ItemName = (String) ls.get(j).get("GID");
        			String ItemV =(String) ls.get(j).get("ItemV");
        			if(ItemName != null){
        				// Parsed with Boolean.parseBoolean, so only "true" in any letter case is
        				// stored as true, and any other text is stored as false.
        				if(ItemName.equals("dh_pref")){
        					shared.edit().putBoolean(ItemName, Boolean.parseBoolean(ItemV)).commit();
        				}
        				else if(ItemName.equals("id")){
        					// Stored as an int, so ItemV must be a decimal integer; otherwise
        					// Integer.parseInt throws NumberFormatException.
        					shared.edit().putInt(ItemName, Integer.parseInt(ItemV)).commit();
        				}
        				else {
        					// Every other key is stored as the raw string.
        					shared.edit().putString(ItemName, ItemV).commit();
        				}
        			}
        		}
        		Toast.makeText(Recover.this, "恢复成功", Toast.LENGTH_SHORT).show();
        	}
        	else
        		Toast.makeText(Recover.this, "恢复异常", Toast.LENGTH_SHORT).show();
        	break;       	
        case R.id.look:  
        	// A new dialog is built on each click. files holds the dialog's entries, so a row
        	// position in its list indexes straight into files.
        	filedialog = new FileDialog(this);
        	filedialog.showdialog();
        	files = filedialog.returnpath();
        	filedialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
        		@Override
        		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        			// arg2 is the clicked row position. The chosen name goes into ed, so the ok
        			// button still has to be pressed to restore.
        			position = arg2;
        			ed.setText(files.get(position));
        			filedialog.dismiss();			
        		}
        	});
        	break;
        }
	}
	/**
	 * Returns 0 on success and -1 on any exception. The source is opened before any existing target
	 * is deleted, so a source that cannot be opened leaves the target as it was. Copies in
	 * 1024-byte chunks.
	 */
	public int CopyFile(String from,String to)
	{
		int result = 0;
		File fileto = null;
		byte bt[] = new byte[1024];  
		int c=0;
		try (InputStream fosfrom = new FileInputStream(from)) {
			fileto = new File(to);
			if (fileto.exists()) {
				fileto.delete();
			}
	    	// try-with-resources closes the output stream first and then the input stream,
	    	// including when the copy fails partway.
	    	try (OutputStream fosto = new FileOutputStream(to)) {
	    		// read returns -1 at end of stream. Only the c bytes actually read are written, so
	    		// a final chunk shorter than 1024 bytes is not padded.
	    		while ( (c = fosfrom.read(bt)) > 0)
	    		{
	    			fosto.write(bt,0,c);
	    		}
	    	}
	    	return result;
		} catch (Exception e) {
			result = -1;
    	    return result;
		}    	
  }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the back button's navigation, so both ways of leaving land on MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
        	i.setClass(Recover.this, MainActivity.class);
        	startActivity(i);
        	this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
