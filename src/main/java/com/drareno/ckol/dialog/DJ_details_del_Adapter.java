/*
 * Supplies reusable list rows showing item name, code, spec, two quantities and a check box. The
 * labels of the two quantities depend on the operation number given at construction. Rows keep
 * their views in a holder stored as the tag, and each row's check box mirrors the map's check
 * entry.
 */
package com.drareno.ckol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drareno.ckol.R;

import java.util.List;
import java.util.Map;

public class DJ_details_del_Adapter extends BaseAdapter {
	  private LayoutInflater mInflater;
	  private List<Map<String, Object>> mData;
	  HolderView holder=null;
	  Context mcontext;
	  /**
	   * Fixed for the adapter's lifetime and read on every getView. With 0, the rows label book
	   * and actual stock and colour the quantity. With 1 or 2, they label stock before, and the
	   * amount of, a receipt or an issue. Any other value sets no labels and no colour.
	   */
	  private int op;
	  public DJ_details_del_Adapter(Context context,List<Map<String, Object>> Data,int operationnum) {// 构造器   
		  mInflater = LayoutInflater.from(context);   
		  mcontext=context;
		  mData=Data;
		  op=operationnum;
	  }   

	  public int getCount() {   
		  return mData.size();    
	  }  

	  public Object getItem(int position)    
	  {   
		  return mData.get(position);  
	  }  

	  public long getItemId(int position)
	  {   
		  return position;   
	  }   

	  public View getView(final int position, View convertView, ViewGroup parent) {   
		  if(convertView == null){  
			  holder=new HolderView();  
			  convertView = mInflater.inflate(R.layout.djdetails_del, null);   
			  holder.name = ((TextView)convertView.findViewById(R.id.itemname));   
			  holder.bar = ((TextView)convertView.findViewById(R.id.itemcode));
			  holder.num = ((TextView)convertView.findViewById(R.id.itemnum));
			  holder.gg = ((TextView)convertView.findViewById(R.id.itemgg));   
			  holder.msl = ((TextView)convertView.findViewById(R.id.itemmsl)); 
			  holder.text1 = ((TextView)convertView.findViewById(R.id.text1));
			  holder.text2 = ((TextView)convertView.findViewById(R.id.text2));
			  holder.cb = ((CheckBox)convertView.findViewById(R.id.ck));  
			  convertView.setTag(holder);		  
			  
			  
		  }else{     
			  holder = (HolderView)convertView.getTag();  
		  }   
		  if(mData.get(position)!=null){
			  switch(op){
			  case 0:
				  // actual quantity minus book stock decides the colour
				  float diff = Float.parseFloat((String) mData.get(position).get("msl")) - Float.parseFloat((String) mData.get(position).get("bzkc"));
				  if(diff>0){
					  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.blue)));
				  }else if(diff<0){
					  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.red)));
				  }else{
					  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.black)));
				  }
				  holder.text1.setText("账面库存：");
				  holder.text2.setText("实际库存：");
				  break;
			  case 1:
				  holder.text1.setText("入库前库存：");
				  holder.text2.setText("本次入库：");
				  break;
			  case 2:
				  holder.text1.setText("出库前库存：");
				  holder.text2.setText("本次出库：");
				  break;
				  
			  }
			  holder.name.setText((String) mData.get(position).get("hpmc"));   
		      holder.bar.setText((String) mData.get(position).get("hpbm"));   
		      holder.gg.setText((String) mData.get(position).get("ggxh"));   
		      holder.num.setText((String) mData.get(position).get("bzkc"));   
		      holder.msl.setText((String) mData.get(position).get("msl")); 
		      // The check entry must be a Boolean, because a missing one unboxes null and throws
		      // NullPointerException. The box is set on every bind, so a recycled row never shows
		      // another item's state.
		      holder.cb.setChecked((Boolean) mData.get(position).get("check"));
		  }
		 return convertView;   
	  }

	public class HolderView{   
		  TextView name,bar,num,gg,msl,text1,text2;
		  CheckBox cb;
	}
	}
