/*
 * Shows a dialog with two edit fields and two buttons under a caller-given title, exposing all
 * four through public fields. They stay null until showdialog runs. No listeners are attached
 * here, so the buttons do nothing until some are set on them afterwards.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drareno.ckol.R;

public class MatchDialog {
	public Button b1, b2;
	public EditText ed1, ed2;
	Context context;
	String title;
	AlertDialog.Builder builder;
	AlertDialog dialog;

	public MatchDialog(Context context, String title) {
		this.context = context;
		this.title=title;
	}

	public void showdialog() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.match_dialog, null);
		ed1 = (EditText) contentView.findViewById(R.id.start);
		ed2 = (EditText) contentView.findViewById(R.id.end);
		b1 = (Button) contentView.findViewById(R.id.ok);
		b2 = (Button) contentView.findViewById(R.id.cancel);

		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(contentView);

		dialog = builder.show();

	}

	public void dismiss() {
		dialog.dismiss();
	}
}
