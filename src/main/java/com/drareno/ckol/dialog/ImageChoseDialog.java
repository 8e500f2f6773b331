/*
 * Shows a dialog with a grid backed by ImageAdapter, a cancel button and a positive button whose
 * handler comes from setPositiveButton.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.drareno.ckol.R;

public class ImageChoseDialog {
	AlertDialog dialog;
	AlertDialog.Builder builder;
	public GridView gridview;
	DialogInterface.OnClickListener Listener;
	Context mcontext;

	public ImageChoseDialog(Context context) {
		mcontext = context;
	}

	public void showdialog() {
		View contentView = LayoutInflater.from(mcontext).inflate(R.layout.imagedialog, null);
		gridview = (GridView) contentView.findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(mcontext));

		builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("请选择背景图片：");
		builder.setView(contentView);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Listener is read at this point, so setPositiveButton must be called before showdialog,
		// and a later call does not change the shown dialog. If Listener is null, the button only
		// closes the dialog.
		builder.setPositiveButton("浏览图库", Listener);

		dialog = builder.show();

	}

	public void setPositiveButton(DialogInterface.OnClickListener onClickListener) {
		Listener = onClickListener;

	}

	public void dismiss() {
		dialog.dismiss();
	}

}
