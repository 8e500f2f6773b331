/*
 * Shows a dialog with an edit field and two buttons, titled by wrapping the given title in a fixed
 * label. Cancel closes the dialog here, while ok and ed are public so that other code can read the
 * text and handle ok once showalterdialog has set them.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drareno.ckol.R;
import com.drareno.ckol.helper.CheckEditWatcher;

public class AlterDialog {
	public Button ok;
	Button cancel;
	public EditText ed;
	AlertDialog dialog;
	AlertDialog.Builder builder;
	Context mcontext;
	CheckEditWatcher cked=new CheckEditWatcher();
	String title;
	public  AlterDialog(Context context,String title) {
		mcontext=context;
		this.title=title;
	}

	/**
	 * Each call inflates a new layout and replaces ok, ed and dialog, so any reference kept from
	 * an earlier call points at the old views.
	 */
	public void showalterdialog() {
		View contentView = LayoutInflater.from(mcontext).inflate(R.layout.alterdialog, null);
		ed=(EditText) contentView.findViewById(R.id.alter_ed);
		ok=(Button) contentView.findViewById(R.id.alterok);
		cancel=(Button) contentView.findViewById(R.id.altercancel);
		ed.addTextChangedListener(cked);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("修改类型“" + title + "”");
		builder.setView(contentView);
		dialog = builder.show();

	}

	
	/**
	 * Throws NullPointerException if showalterdialog has not run, because dialog is only assigned
	 * there.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

}
