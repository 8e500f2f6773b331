/*
 * Checks a company name and password against a web service on a background thread pool. Depending
 * on the button pressed, it then downloads the server's tb_hp rows in pages, downloads the full
 * tb_hplbTree list, or opens ShowFilterActivity. For tb_hp, a producer task fetches pages into a
 * bounded queue while a consumer task inserts them inside one SQLite transaction. The two tasks
 * share total, startnum and continueflag. Handlers carry login results, counts and completion back
 * to the UI thread to update dialogs and toasts.
 */
package com.drareno.ckol.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.ExplainTextActivity;
import com.drareno.ckol.R;
import com.drareno.ckol.ShowFilterActivity;
import com.drareno.ckol.database.DataBaseImport;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudLoadFragment extends Fragment implements
		View.OnClickListener {

	private EditText companyEditText;
	private EditText passwordEditText;
	private Button LoadHPBtn;
	private Button LoadDJBtn;
	private Button LoadHPLBBtn;
	private TextView explainTextView;

	private ProgressDialog mDialog;
	private SharedPreferences mSharedPreferences;
	private DataBaseOperateMethod dm_op;

	/**
	 * Downloaded rows are read by the keys in hpArray1 and inserted into columns of the same
	 * names, while hpArray2 is passed with it to the web call. Both arrays hold 29 entries in
	 * matching order.
	 */
	private String[] hpArray1 = { "id", "hpmc", "hpbm", "hptm", "ggxh", "jldw",
			"sccs", "jldw2", "lbs", "lbid", "rkckj", "ckckj", "hpsx", "hpxx",
			"bz", "CurrKC", "LBindex", "ckckj2", "bignum", "kcje", "imgpath",
			"res1", "res2", "res3", "res4", "res5", "res6", "resd1", "resd2" };
	private String[] hpArray2 = { "id", "HPMC", "HPBM", "HPTBM", "GGXH", "JLDW",
			"SCCS", "JLDW2", "LBS", "LBID", "RKCKJ", "CKCKJ", "HPSX", "HPXX",
			"BZ", "CurrKc", "LBIndex", "CKCKJ2", "BigNum", "kcje", "ImageUrl",
			"res1", "res2", "res3", "res4", "res5", "res6", "resd1", "resd2" };
	/**
	 * Same scheme as the tb_hp arrays, with 7 entries used for tb_hplbTree rows.
	 */
	private String[] lbArray1 = { "id", "name", "lev", "PID", "ord", "sindex",
			"lbs" };
	private String[] lbArray2 = { "ID", "name", "lev", "PID", "ord", "sindex",
			"lbs" };

	/**
	 * Written by the Cancel button on the UI thread and by the worker threads, and read by both
	 * download loops; volatile makes a change visible across those threads.
	 */
	private volatile boolean continueflag = true;
	private ProgressDialog pro_Dialog;
	/**
	 * Records which button started the login (1 tb_hp download, 2 tree download, 3 open
	 * ShowFilterActivity), so Loginhandler knows what to do once the credentials are accepted.
	 */
	private int Clickstatus = 0;
	/**
	 * Capacity 5 means the downloader blocks on put once five pages are waiting, so memory holds
	 * at most five pages of up to 100 rows each.
	 */
	private BlockingQueue<List<Map<String, Object>>> sharedQueue = new ArrayBlockingQueue<List<Map<String, Object>>>(
			5);
	/**
	 * total is the server row count; startnum counts rows written so far and drives the progress
	 * bar.
	 */
	private int total = 0;
	private int startnum = 0;
	/**
	 * A cached pool gives each task its own thread, which the producer and consumer need because
	 * each blocks waiting on the other through the queue.
	 */
	private ExecutorService cacheThreadpool = Executors.newCachedThreadPool();

	public CloudLoadFragment() {

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dm_op = new DataBaseOperateMethod(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cloudloadfragment, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		companyEditText = (EditText) getView().findViewById(R.id.company);
		passwordEditText = (EditText) getView().findViewById(R.id.password);
		LoadHPBtn = (Button) getView().findViewById(R.id.download);
		LoadDJBtn = (Button) getView().findViewById(R.id.upload);
		LoadHPLBBtn = (Button) getView().findViewById(R.id.downloadLB);
		explainTextView = (TextView) getView().findViewById(
				R.id.explainTextView);

		LoadHPBtn.setOnClickListener(this);
		LoadDJBtn.setOnClickListener(this);
		LoadHPLBBtn.setOnClickListener(this);
		explainTextView.setOnClickListener(this);

		SpannableString span = new SpannableString("注意说明");
		span.setSpan(new UnderlineSpan(), 0, span.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		explainTextView.append(span);

		// Restores the company and password that putSharedPreferences saved after the last
		// accepted login.
		mSharedPreferences = getActivity().getSharedPreferences(
				"CloudLoad_configuration", Context.MODE_PRIVATE);
		companyEditText.setText(mSharedPreferences.getString("company", ""));
		passwordEditText.setText(mSharedPreferences.getString("password", ""));
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The three action buttons share the same checks: trimmed company not empty, trimmed
		// password not empty, network open. Only then do they record the choice and start the
		// login.
		case R.id.download:
			if (TextUtils.isEmpty(companyEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), "请输入公司名称", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(passwordEditText.getText().toString()
						.trim())) {
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					if (WebserviceImport.isOpenNetwork(getActivity())) {
						// Must be set before the login task runs, because Loginhandler reads it
						// when the result arrives.
						Clickstatus = 1;
						pro_Dialog = ProgressDialog.show(getActivity(), null,
								"正在验证公司名和密码");
						cacheThreadpool.execute(LoginRunnable);
					} else {
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.upload:
			if (TextUtils.isEmpty(companyEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), "请输入公司名称", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(passwordEditText.getText().toString()
						.trim())) {
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					if (WebserviceImport.isOpenNetwork(getActivity())) {
						Clickstatus = 3;
						pro_Dialog = ProgressDialog.show(getActivity(), null,
								"正在验证公司名和密码");
						cacheThreadpool.execute(LoginRunnable);
					} else {
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.downloadLB:
			if (TextUtils.isEmpty(companyEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), "请输入公司名称", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(passwordEditText.getText().toString()
						.trim())) {
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					if (WebserviceImport.isOpenNetwork(getActivity())) {
						Clickstatus = 2;
						pro_Dialog = ProgressDialog.show(getActivity(), null,
								"正在验证公司名和密码");
						cacheThreadpool.execute(LoginRunnable);
					} else {
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		case R.id.explainTextView:
			intent.setClass(getActivity(), ExplainTextActivity.class);
			intent.putExtra("startMethod", "cloud");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Fetches the server's tb_hp row count into total and posts what 0, where HPhandler decides
	 * whether to start the download.
	 */
	private Runnable GetHPTotalRunnable = new Runnable() {

		public void run() {
			Message msg = Message.obtain();
			synchronized (msg) {
				total = WebserviceImport.Gettablecount(companyEditText
						.getText().toString().trim(), "tb_hp", mSharedPreferences);
				msg.what = 0;
				HPhandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Producer: requests up to 100 rows from offset start and advances start by the number
	 * returned. With total 250, calls at 0, 100 and 200 return 100, 100 and 50, and the loop ends
	 * at 250.
	 */
	private Runnable HPdownloadRunnable = new Runnable() {
		

		public void run() {
			int start = 0;
			while (continueflag && start < total) {
				List<Map<String, Object>> littleList = WebserviceImport
						.Commodity_synchronizationf_s(companyEditText.getText()
								.toString().trim(), start, 100, hpArray1,
								hpArray2, mSharedPreferences);
				// 如果获取的littenList不是空，就将其放入到sharedQueue中去。
				try {
					if (!littleList.isEmpty()) {
						start += littleList.size();
						// Blocks while the queue is full; after a cancel, the writer's clear()
						// releases it.
						sharedQueue.put(littleList);
						Log.v("tag1", String.valueOf(start));
					} else {
						// 服务器给的货品比总数少：空表告诉写入线程已下载完
						sharedQueue.put(littleList);
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Consumer: clears tb_hp and inserts every page inside a single transaction, so the table is
	 * only replaced when the whole download commits.
	 */
	private Runnable writeHPDataRunnable = new Runnable() {
		

		public void run() {
			Message msg = Message.obtain();
			List<Map<String, Object>> littleList;
			DataBaseImport data = new DataBaseImport(getActivity(),
					"strorage_moblie_ol.db", null, 1);
			SQLiteDatabase db = data.getReadableDatabase();
			db.beginTransaction();
			// 清表也在事务中：取消时回滚，原有货品不丢
			db.delete("tb_hp", null, null);

			while (continueflag) {
				// One timestamp is taken per page and passed with every row of that page to the
				// insert.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = formatter.format(curDate);
				try {
					littleList = sharedQueue.take();
					Iterator<Map<String, Object>> it = littleList.iterator();
					while (it.hasNext()) {
						String[] values = new String[hpArray1.length];
						Map<String, Object> map = it.next();
						for (int i = 0; i < hpArray1.length; i++) {
							// Every downloaded row must contain every key in hpArray1; a missing
							// key makes map.get return null and toString throw.
							values[i] = map.get(hpArray1[i]).toString();
						}
						dm_op.insert_into_fromfile("tb_hp", hpArray1, values,
								time, db);
					}

					startnum = startnum + littleList.size();
					// Integer percentage of rows written: 150 of 250 gives 150*100/250 = 60.
					mDialog.setProgress(startnum * 100 / total);
					// Ends when the written count reaches total, or when an empty page arrives
					// because the server returned fewer rows than counted.
					if (startnum >= total || littleList.isEmpty())
						break;
				} catch (InterruptedException e) {
					e.printStackTrace();
					db.close();
				}
			}
			// 取消时不提交也不报成功：回滚后仍是原有货品
			boolean finished = continueflag;
			if (finished)
				db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			// Also stops the producer if it is still looping after the writer reached total.
			continueflag = false;
			// 放开可能还在等队列空位的下载线程
			sharedQueue.clear();

			if (finished) {
				msg.what = 1;
				HPhandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches the whole tree in one call, empties tb_hplbTree through dm_op before the transaction
	 * opens, then inserts all rows in one transaction and posts what 2.
	 */
	private Runnable HPLBRunnable = new Runnable() {

		public void run() {
			Message msg = Message.obtain();
			List<Map<String, Object>> myList = WebserviceImport
					.tb_hplbTrees_d(companyEditText.getText().toString().trim(),
							lbArray1, lbArray2, mSharedPreferences);
			dm_op.del_tableContent("tb_hplbTree");
			DataBaseImport data = new DataBaseImport(getActivity(),
					"strorage_moblie_ol.db", null, 1);
			SQLiteDatabase db = data.getReadableDatabase();
			db.beginTransaction();
			Iterator<Map<String, Object>> it = myList.iterator();
			while (it.hasNext()) {
				Map<String, Object> map = it.next();
				String[] values = new String[lbArray1.length];
				for (int i = 0; i < lbArray1.length; i++) {
					values[i] = map.get(lbArray1[i]).toString();
				}
				// Unlike the tb_hp insert, this overload takes no timestamp.
				dm_op.insert_into_fromfile("tb_hplbTree", lbArray1, values, db);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			msg.what = 2;
			HPhandler.sendMessage(msg);
		}
	};
	/**
	 * what 0 means the count is ready, 1 means tb_hp is committed, 2 means the tree is committed.
	 */
	private Handler HPhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A count of zero leaves nothing to fetch, so no worker threads start and the
				// dialog closes.
				if (total != 0) {
					// Resets shared state before both tasks start: the flag may still be false
					// from a previous run, and startnum must restart at zero for the progress bar.
					continueflag = true;
					startnum = 0;
					// 丢掉上次取消后留下的货品
					sharedQueue.clear();
					cacheThreadpool.execute(HPdownloadRunnable);
					cacheThreadpool.execute(writeHPDataRunnable);
				} else {
					mDialog.dismiss();
					Toast.makeText(getActivity(), "没有货品", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				mDialog.dismiss();
				Toast.makeText(getActivity(), "货品同步成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				pro_Dialog.dismiss();
				Toast.makeText(getActivity(), "货品类型同步成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the credential check off the UI thread and passes the integer result code in msg.obj.
	 */
	private Runnable LoginRunnable = new Runnable() {


		public void run() {
			Message msg = Message.obtain();
			synchronized (msg) {
				int flag = WebserviceImport.Loginenter(companyEditText.getText()
						.toString().trim(), passwordEditText.getText()
						.toString().trim(), mSharedPreferences);
				msg.obj = flag;
				Loginhandler.sendMessage(msg);
			}
		}

	};

	/**
	 * Code 1 accepts the login, -1 reports an expired account, and any other value reports wrong
	 * credentials. The login dialog closes in every case.
	 */
	private Handler Loginhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pro_Dialog.dismiss();
			// 如果密码有效
			if (Integer.parseInt(msg.obj.toString()) == 1) {
				Intent intent = new Intent();
				switch (Clickstatus) {
				case 1:
					if (WebserviceImport.isOpenNetwork(getActivity())) {
						// Credentials are saved only after the server accepts them.
						putSharedPreferences();
						mDialog = new ProgressDialog(getActivity());
						mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mDialog.setTitle("正在下载货品信息");
						mDialog.setMax(100);
						mDialog.setProgress(0);
						mDialog.setIndeterminate(false);
						// With back-key cancel disabled, the Cancel button is the only stop; it
						// only clears continueflag, and the workers react at their next loop
						// check.
						mDialog.setCancelable(false); // 设置ProgressDialog 不可以按退回按键取消
						mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								"取消", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										continueflag = false;
									}
								});
						mDialog.show();
						// The row count is fetched first; both download tasks start from HPhandler
						// case 0, once total is known.
						cacheThreadpool.execute(GetHPTotalRunnable);
					} else {
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (WebserviceImport.isOpenNetwork(getActivity())) {
						putSharedPreferences();
						pro_Dialog = ProgressDialog.show(getActivity(), null,
								"正在下载货品类型");
						cacheThreadpool.execute(HPLBRunnable);
					} else {
						Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
					}
					break;
				// Unlike the other two choices, this one performs no network check before acting.
				case 3:
					putSharedPreferences();
					intent.setClass(getActivity(), ShowFilterActivity.class);
					startActivity(intent);
					break;
				}
				// 标识账户过期
			} else if (Integer.parseInt(msg.obj.toString()) == -1) {
				// 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(getActivity(), "试用期已到，请购买正式版", 0).show();
			} else {
				Toast.makeText(getActivity(), "公司名或密码填写信息有误", 0).show();
			}
		}
	};

	/**
	 * Two separate edits, each committed synchronously on the calling thread; the boolean that
	 * commit returns is not checked.
	 */
	public void putSharedPreferences() {
		mSharedPreferences.edit()
				.putString("company", companyEditText.getText().toString().trim())
				.commit();
		mSharedPreferences.edit()
				.putString("password", passwordEditText.getText().toString().trim())
				.commit();
	}
}
