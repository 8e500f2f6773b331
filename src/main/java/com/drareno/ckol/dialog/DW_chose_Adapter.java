package com.drareno.ckol.dialog;

import android.content.Context;

import com.drareno.ckol.R;

import java.util.List;
import java.util.Map;

/**
 * Row adapter with a check box per row. It shows dwName from each row map; the box follows the
 * Boolean "check", which the callers toggle and count themselves.
 */
public class DW_chose_Adapter extends Check_Chose_Adapter {

	  public DW_chose_Adapter(Context context,List<Map<String, Object>> Data) {// 构造器
		  super(context, Data, R.layout.dw_chose_item, new String[] { "dwName" }, new int[] { R.id.name });
	  }
	}
