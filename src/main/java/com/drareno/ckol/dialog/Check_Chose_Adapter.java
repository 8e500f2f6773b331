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

/**
 * Goods rows with a check box. It shows hpmc, hpbm, ggxh and CurrKC from each row map; the box
 * follows the Boolean "check", which the callers toggle and count themselves.
 */
public class Check_Chose_Adapter extends BaseAdapter {
	  private LayoutInflater mInflater;
	  private List<Map<String, Object>> mData;
	  private int layout;
	  private String[] from;
	  private int[] to;

	  public Check_Chose_Adapter(Context context,List<Map<String, Object>> Data) {// 构造器
		  this(context, Data, R.layout.hplist_checkbox, new String[] { "hpmc", "hpbm", "ggxh", "CurrKC" },
				  new int[] { R.id.itemname, R.id.itemcode, R.id.itemgg, R.id.itemnum });
	  }

	  /** Rows of another layout: the texts of keys from go to the TextViews to; the box is ck. */
	  protected Check_Chose_Adapter(Context context, List<Map<String, Object>> Data, int layout, String[] from, int[] to) {
		  mInflater = LayoutInflater.from(context);
		  mData=Data;
		  this.layout = layout;
		  this.from = from;
		  this.to = to;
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
			  convertView = mInflater.inflate(layout, null);
		  }
		  if(mData.get(position)!=null){
			  for (int i = 0; i < to.length; i++) {
				  ((TextView) convertView.findViewById(to[i])).setText((String) mData.get(position).get(from[i]));
			  }
			  ((CheckBox) convertView.findViewById(R.id.ck)).setChecked((Boolean) mData.get(position).get("check"));
		  }
		 return convertView;
	  }
	}
