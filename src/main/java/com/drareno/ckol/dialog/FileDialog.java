/*
 * Lists the files in one of three fixed folders under external storage inside a dialog, creating
 * the folder first if it is absent. Each show method inflates a layout, fills list through its
 * matching setAdapter method and shows the dialog. Only the two import variants set scan. items is
 * what returnpath hands out, and a row's position is its index in that list.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.drareno.ckol.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDialog {
	  AlertDialog dialog;
	  AlertDialog.Builder builder;
	  Context mcontext;
	  String path;
	  public ListView list;
	  public Button scan;
	  /**
	   * Both lists are rebuilt by the setAdapter methods. Where items holds full paths, items2
	   * holds the names shown in the list.
	   */
	  List<String> items ;
	  List<String> items2;
   public FileDialog(Context context) {
	   mcontext=context;
}

	public void showdialog() {
		View contentView = LayoutInflater.from(mcontext).inflate(R.layout.filedialog, null);
		list=(ListView) contentView.findViewById(R.id.filelist);
		setAdapter();

		builder = new AlertDialog.Builder(mcontext);	
		builder.setTitle("请选择恢复数据的文件：");
		builder.setView(contentView);
		dialog = builder.show();

	}
	
	
	public void showdialog_other() {
		View contentView = LayoutInflater.from(mcontext).inflate(R.layout.filedialog2, null);
		list=(ListView) contentView.findViewById(R.id.filelist);
		scan=(Button) contentView.findViewById(R.id.scan_other);
		setAdapter2();

		builder = new AlertDialog.Builder(mcontext);	
		builder.setTitle("请选择导入文件(默认路径是SD卡/drareno/导入/)：");
		builder.setView(contentView);
		dialog = builder.show();

	}
	
	public void showdialog_pcs() {
		View contentView = LayoutInflater.from(mcontext).inflate(R.layout.filedialog2, null);
		list=(ListView) contentView.findViewById(R.id.filelist);
		scan=(Button) contentView.findViewById(R.id.scan_other);
		setAdapter3();

		builder = new AlertDialog.Builder(mcontext);	
		builder.setTitle("请选择导入文件(默认路径是SD卡/drareno/导出/)：");
		builder.setView(contentView);
		dialog = builder.show();

	}
	public void setAdapter2(){        
		  items = new ArrayList<String>();  
		  items2 = new ArrayList<String>();
	      File fl=new File(Environment.getExternalStorageDirectory().getPath()+"/drareno/导入/");
	      if(!fl.exists()){
	    	  fl.mkdirs();
	      }
	      // listFiles returns null when the path is not a readable directory, for instance if
	      // mkdirs failed, and the list then stays empty. The order follows listFiles, which
	      // guarantees none.
	      File[] files=fl.listFiles();             
	    if(files!=null){
	      for( File file : files ) {               
	   	      items.add (file.getPath());
	    	  items2.add (file.getName());
	    	        
	    	}       
	    }        
	        
	    ArrayAdapter<String> Adapter =new ArrayAdapter<String>            
	                (mcontext, android.R.layout.simple_list_item_1, items2);        
	            list.setAdapter (Adapter);    
	  }    
	
	public void setAdapter3(){        
		  items = new ArrayList<String>();  
		  items2 = new ArrayList<String>();
	      File fl=new File(Environment.getExternalStorageDirectory().getPath()+"/drareno/导出/");
	      if(!fl.exists()){
	    	  fl.mkdirs();
	      }
	      File[] files=fl.listFiles();             
	    if(files!=null){
	      for( File file : files ) {               
	   	      items.add (file.getPath());
	    	  items2.add (file.getName());
	    	        
	    	}       
	    }        
	            
	        
	    ArrayAdapter<String> Adapter =new ArrayAdapter<String>            
	                (mcontext, android.R.layout.simple_list_item_1, items2);        
	            list.setAdapter (Adapter);    
	  }    
	
	  /**
	   * Unlike the other two methods, this one keeps only file names, so returnpath then yields
	   * names rather than paths.
	   */
	  public void setAdapter(){        
		  items = new ArrayList<String>();  
	      File fl=new File(Environment.getExternalStorageDirectory().getPath()+"/drareno/备份/");
	      if(!fl.exists()){
	    	  fl.mkdirs();
	      }
	      File[] files=fl.listFiles();             
	    if(files!=null){
	      for( File file : files ) {               
	   	      items.add (file.getName());
	    	        
	    	}       
	    }        
	            
	        
	    ArrayAdapter<String> Adapter =new ArrayAdapter<String>            
	                (mcontext, android.R.layout.simple_list_item_1, items);        
	            list.setAdapter (Adapter);    
	  }    

	/**
	 * Returns the field itself, reflecting the most recent listing. It is null if no setAdapter
	 * method has run yet.
	 */
	public List<String> returnpath() {
		return items;
	}

   
	  
	/**
	 * Throws NullPointerException if no show method has run.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	

}
