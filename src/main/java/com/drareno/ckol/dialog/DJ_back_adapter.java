package com.drareno.ckol.dialog;

import android.content.Context;

import com.drareno.ckol.R;

import java.util.List;
import java.util.Map;

/**
 * Document rows with a check box. It shows mvdh and mvdt from each row map; the box follows the
 * Boolean "check", which DJ_back toggles and counts itself.
 */
public class DJ_back_adapter extends Check_Chose_Adapter {

	  public DJ_back_adapter(Context context,List<Map<String, Object>> Data) {// 构造器
		  super(context, Data, R.layout.dj_back_item, new String[] { "mvdh", "mvdt" }, new int[] { R.id.dh, R.id.time });
	  }
	}
