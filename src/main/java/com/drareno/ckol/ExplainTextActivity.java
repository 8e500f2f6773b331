/*
 * Shows a help page whose title and text depend on the startMethod extra: "lan" shows the ftp_text
 * string resource and "cloud" shows cloud_text. The back button only finishes the activity, which
 * returns to whatever started it.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ExplainTextActivity extends Activity {

	private ImageButton backImgBtn;
	private TextView titleTxtView, contentTxtView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_explaintext);

		initView();

		init();

	}

	public void initView() {
		backImgBtn = (ImageButton) findViewById(R.id.back);
		titleTxtView = (TextView) findViewById(R.id.title);
		contentTxtView = (TextView) findViewById(R.id.content);
		// 返回上一层
		backImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExplainTextActivity.this.finish();

			}
		});
	}

	public void init() {
		// 结果为lan：局域网同步；cloud：云同步
		String startMethod = getIntent().getStringExtra("startMethod");

		// 局域网同步
		if (startMethod.equals("lan")) {
			titleTxtView.setText("局域网同步说明");
			contentTxtView.setText(R.string.ftp_text);
		}
		// 云同步
		else if (startMethod.equals("cloud")) {
			titleTxtView.setText("云同步说明");
			contentTxtView.setText(R.string.cloud_text);
		}
	}
}
