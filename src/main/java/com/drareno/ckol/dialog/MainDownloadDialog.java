/*
 * An AlertDialog subclass with its own layout holding cancel and go buttons. Both buttons close
 * the dialog, and go then runs the callback registered through setOnClickGoButton, if one is set.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drareno.ckol.R;

public class MainDownloadDialog extends AlertDialog {

	private Button bt_cancel, bt_go;
	private OnClickGoButton mOnClickGoButton;

	public MainDownloadDialog(Context context) {
		super(context);
	}

	/**
	 * Runs when the dialog is first shown, so the buttons exist only from then on.
	 * setOnClickGoButton may be called before or after this, because the go listener reads the
	 * field at click time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_main);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_go = (Button) findViewById(R.id.bt_go);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainDownloadDialog.this.dismiss();

			}
		});
		bt_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainDownloadDialog.this.dismiss();
				if (mOnClickGoButton != null) {
					mOnClickGoButton.onClick();
				}

			}
		});
		

	}

	

	public void setOnClickGoButton(OnClickGoButton mOnClickGoButton) {
		this.mOnClickGoButton = mOnClickGoButton;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface OnClickGoButton {
		public void onClick();
	}

}
