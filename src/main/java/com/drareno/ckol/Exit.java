/*
 * Shows a menu of buttons for outbound documents. init labels the buttons and loads records
 * through DataBaseOperateMethod.Gt_movem_last with type "2". A click starts a target activity and
 * finishes this one. The type 2 is passed on through static fields of the target class, or as an
 * op_type extra of 1 for a new document. onResume and onPause report to the Umeng MobclickAgent
 * for session statistics.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drareno.ckol.database.DataBaseOperateMethod;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class Exit extends Activity implements View.OnClickListener {

	Button newBillButton, lastBillButton, detailButton, unexportedButton,
			historyButton;

	List<Map<String, Object>> lastRecords;

	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(Exit.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ruku);

		initControl();
		init();
	}

	public void initControl() {
		newBillButton = (Button) findViewById(R.id.b1);
		lastBillButton = (Button) findViewById(R.id.b2);
		detailButton = (Button) findViewById(R.id.b3);
		unexportedButton = (Button) findViewById(R.id.b4);
		historyButton = (Button) findViewById(R.id.b5);

		newBillButton.setOnClickListener(this);
		lastBillButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		unexportedButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);

	}

	public void init() {

		// Only the first row is read: its mvdh labels the button, and b2 passes its hpm_id on.
		lastRecords = dm_op
				.Gt_movem_last(new String[] { "mvdh", "hpm_id" }, "2");

		if (lastRecords.size() == 0) {
			lastBillButton.setText("上一笔单据" + "\n" + "无单据");
		} else {
			lastBillButton.setText("上一笔单据" + "\n"
					+ lastRecords.get(0).get("mvdh"));
		}

		newBillButton.setText("新建" + "\n" + "出库单据");
		newBillButton.setTextSize(18.0f);
		historyButton.setText("历史出库单据");
		unexportedButton.setText("未导出的单据");
		detailButton.setText("出库明细");

	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.b1:

			i.setClass(Exit.this, Add_DJ.class);
			i.putExtra("op_type", 1);
			startActivity(i);
			finish();
			break;
		case R.id.b2:

			// With no record, the click does nothing, matching the no-document label set in init.
			if (lastRecords.size() != 0) {
				i.setClass(Exit.this, DJ_last.class);

				// The record id and the type go through static fields of DJ_last instead of
				// extras, so they are assigned before startActivity.
				DJ_last.id = (String) lastRecords.get(0).get("hpm_id");

				DJ_last.op = 2;

				startActivity(i);
				finish();
			}
			break;
		case R.id.b3:
			i.setClass(Exit.this, Moved_DJ.class);

			Moved_DJ.from = 2;

			startActivity(i);
			finish();
			break;
		case R.id.b5:

			i.setClass(Exit.this, History_DJ.class);

			History_DJ.flag = 2;

			startActivity(i);
			finish();
			break;
		case R.id.b4:
			i.setClass(Exit.this, UnDaochu_DJ.class);

			UnDaochu_DJ.from = 2;

			startActivity(i);
			finish();
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs a matching onResume and onPause pair from each activity to time
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
