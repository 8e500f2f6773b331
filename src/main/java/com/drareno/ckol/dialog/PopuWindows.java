package com.drareno.ckol.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drareno.ckol.R;

/**
 * Popup with two buttons, shown under the view it was made for. b1 and b2 get their listeners from
 * the caller through setb1 and setb2.
 */
public class PopuWindows {
	PopupWindow pw;
	View anchor;
	Button b1, b2;

	public PopuWindows(View view, Context context) {
		anchor = view;
		View contentView = LayoutInflater.from(context).inflate(R.layout.popu_dialog, null);
		b1 = (Button) contentView.findViewById(R.id.b1);
		b2 = (Button) contentView.findViewById(R.id.b2);
		pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击外部才会关闭
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setOutsideTouchable(true);
	}

	public void ShowWin() {
		pw.showAsDropDown(anchor);
	}

	public void setb1(View.OnClickListener listener) {
		b1.setOnClickListener(listener);
	}

	public void setb2(View.OnClickListener listener) {
		b2.setOnClickListener(listener);
	}

	public void dismiss() {
		pw.dismiss();
	}
}
