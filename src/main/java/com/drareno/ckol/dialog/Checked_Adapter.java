/*
 * Supplies ListView rows from a list of string maps, showing name, code, spec, book stock and
 * actual quantity. Each row is inflated once and then reused through a holder kept as the view
 * tag. The actual quantity is coloured by comparing it with book stock.
 */
package com.drareno.ckol.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.ckol.R;

import java.util.List;
import java.util.Map;

public class Checked_Adapter extends BaseAdapter{
	  private LayoutInflater mInflater;
	  private List<Map<String, Object>> mData;
	  /**
	   * Shared by all getView calls, it only holds the holder of the row being filled at that
	   * moment.
	   */
	  HolderView holder=null;
	  Context mcontext;

	  public Checked_Adapter(Context context,List<Map<String, Object>> Data) {// 构造器   
		  mInflater = LayoutInflater.from(context);   
		  mcontext=context;
		  mData=Data;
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
		  // A null convertView means there is no recycled row, so a new one is inflated and its
		  // views are looked up once. Reused rows get those views back from the tag.
		  if(convertView == null){  
			  holder=new HolderView();  
			  convertView = mInflater.inflate(R.layout.djdetailsitem_check, null);   
			  holder.name = ((TextView)convertView.findViewById(R.id.itemname));   
                 holder.bar = ((TextView)convertView.findViewById(R.id.itemcode));
                 holder.num = ((TextView)convertView.findViewById(R.id.itemnum));
			  holder.gg = ((TextView)convertView.findViewById(R.id.itemgg));   
			  holder.msl = ((TextView)convertView.findViewById(R.id.itemmsl));   
			  convertView.setTag(holder);		  
			  
			  
		  }else{     
			  holder = (HolderView)convertView.getTag();  
		  }   
		  // For a null map the reused row keeps showing whatever it held before.
		  if(mData.get(position)!=null){
			  // actual quantity minus book stock decides the colour
			  float diff = Float.parseFloat((String) mData.get(position).get("msl")) - Float.parseFloat((String) mData.get(position).get("bzkc"));
			  if(diff>0){
				  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.blue)));
			  }else if(diff<0){
				  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.red)));
			  }else{
				  holder.msl.setTextColor((mcontext.getResources().getColor(R.color.black)));
			  }
			  holder.name.setText((String) mData.get(position).get("hpmc"));   
		      holder.bar.setText((String) mData.get(position).get("hpbm"));   
		      holder.gg.setText((String) mData.get(position).get("ggxh"));   
		      holder.num.setText((String) mData.get(position).get("bzkc"));   
		      holder.msl.setText((String) mData.get(position).get("msl"));  
		      
		  }
		 return convertView;   
	  }

	public class HolderView{   
		  TextView name,bar,num,gg,msl;
	}
	}
