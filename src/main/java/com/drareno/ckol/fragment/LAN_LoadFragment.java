/*
 * Lets the user enter FTP server settings, saves them to the "ftp_config" preferences, and runs
 * one of three actions from the buttons. The goods button downloads an .xls file into the import
 * folder on external storage and passes it to DataBaseSynFile.Input after setting the static
 * fields on Import_file. The category button downloads an XML file, clears the tb_hplbTree table
 * and inserts one row per Record through DataBaseMethod. Both downloads run on a worker thread and
 * report through a code in Message.what to mHandler, which closes the progress dialog and shows a
 * toast or an alert. The upload button copies the settings into the public static fields and
 * starts Export_DJ with flag 2.
 */
package com.drareno.ckol.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.ExplainTextActivity;
import com.drareno.ckol.Export_DJ;
import com.drareno.ckol.Import_file;
import com.drareno.ckol.R;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseSynFile;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LAN_LoadFragment extends Fragment implements View.OnClickListener {

	private EditText addr, port, username, pwd;
	private Button upload, download, download_lb;
	private TextView explainTextView;
	private ProgressDialog pro_dialog;
	private SharedPreferences sp;
	/**
	 * Written by the worker thread just before it posts a -1 message; mHandler then shows it in
	 * the alert.
	 */
	private String errorText = "";
	private Thread mthread;
	private SimpleDateFormat formatter;
	/**
	 * Public static copies of the connection settings, refreshed from the text fields at the start
	 * of each action so they stay readable outside this fragment instance.
	 */
	public static String saddr;
	public static String sport;
	public static String sname;
	public static String spwd;
	private DataBaseSynFile dsf;
	private DataBaseMethod dm;


	/**
	 * 将Activity中的和这个Fragment关联的方法在这时候进行初始化。
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both database helpers are built here, before any view exists, so they are ready when a
		// click starts a worker thread.
		dsf = new DataBaseSynFile(getActivity(), 0);
		dm = new DataBaseMethod(getActivity());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 这里返回一个想要显示的View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ftp_pref, null);
	}

	/**
	 * 执行到这里的时候，才可以更改这个fragment之中的控件的属性
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the inflated layout only after onCreateView, so the views can be
		// looked up here but not in onCreate.
		initControl();
	}

	/**
	 * 初始化Control
	 */
	public void initControl() {
		addr = (EditText) getView().findViewById(R.id.addr);
		port = (EditText) getView().findViewById(R.id.port);
		username = (EditText) getView().findViewById(R.id.username);
		pwd = (EditText) getView().findViewById(R.id.pwd);
		upload = (Button) getView().findViewById(R.id.upload);
		download = (Button) getView().findViewById(R.id.download);
		download_lb = (Button) getView().findViewById(R.id.download_lb);
		explainTextView=(TextView) getView().findViewById(R.id.explainTextView);
		upload.setOnClickListener(this);
		download.setOnClickListener(this);
		download_lb.setOnClickListener(this);
		explainTextView.setOnClickListener(this);
		// 下划线
		SpannableString span = new SpannableString("注意说明");
		// The underline covers the whole appended text, from index 0 to its length.
		span.setSpan(new UnderlineSpan(), 0, span.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		explainTextView.append(span);
		sp = this.getActivity().getSharedPreferences("ftp_config",
				Context.MODE_PRIVATE);
		// Fields are prefilled from what the last click saved, or left empty on first use.
		addr.setText(sp.getString("addr", ""));
		port.setText(sp.getString("port", ""));
		// 用户名空着时填上 PC 端的默认账号 gt
		String name = sp.getString("username", "");
		username.setText(name.equals("") ? "gt" : name);
		pwd.setText(sp.getString("pwd", ""));
		// Used only to stamp Import_file.ggtime with the current time.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Creates the import folder so the FTP download has a place to write; if the folder
		// already exists mkdirs returns false, which is ignored.
		new File(Environment.getExternalStorageDirectory().getPath() + "/drareno/导入/").mkdirs();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.download:
			// Cleared so that a message left from an earlier failure is not carried into this run.
			errorText = "";
			// The settings are saved before the empty check, so the typed values come back on the
			// next visit even if this click is refused.
			sp.edit().putString("addr", addr.getText().toString()).commit();
			sp.edit().putString("port", port.getText().toString()).commit();
			sp.edit().putString("username", username.getText().toString())
					.commit();
			sp.edit().putString("pwd", pwd.getText().toString()).commit();
			if (addr.getText().toString().equals("")
					|| port.getText().toString().equals("")
					|| pwd.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "服务器地址、端口号、用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				pro_dialog = ProgressDialog.show(getActivity(), "同步数据",
						"正在同步。。。。请稍候！");
				// The FTP calls are network I/O, which Android does not allow on the main thread,
				// so they run on a separate thread.
				mthread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Gives this worker thread its own Looper, which Android needs before a
						// Handler or Toast can be created on it.
						Looper.prepare();
						Message msg = new Message();
						FTPClient ftpClient = new FTPClient();

						saddr = addr.getText().toString();
						sport = port.getText().toString();
						sname = username.getText().toString();
						spwd = pwd.getText().toString();
						try {
							// A port that is not a number makes parseInt throw
							// NumberFormatException; the catch turns this into code -1 with the
							// exception text.
							ftpClient.connect(saddr, Integer.parseInt(sport));
							ftpClient.login(sname, spwd);
							ftpClient.download("货品信息.xls", new java.io.File(
									Environment.getExternalStorageDirectory()
											.getPath()
											+ "/drareno/导入/"
											+ "/货品信息.xls"));
							// These static Import_file fields are all set together before
							// dsf.Input runs: st is "0", ed is "9999", the text fields are
							// emptied, and ggtime gets the current time.
							Import_file.c1 = false;
							Import_file.c2 = true;
							Import_file.c3 = false;
							Import_file.st = "0";
							Import_file.ed = "9999";
							Import_file.shpid = "";
							Import_file.smc = "";
							Import_file.stm = "";
							Import_file.sbm = "";
							Import_file.slb = "";
							Import_file.sgg = "";
							Import_file.sdw = "";
							Import_file.sdw2 = "";
							Import_file.ssx = "";
							Import_file.sxx = "";
							Import_file.sbignum = "";
							Import_file.sbz = "";
							Import_file.skc = "";
							Import_file.ssccs = "";
							Import_file.srkckj = "";
							Import_file.sckckj = "";
							Import_file.sckckj2 = "";
							Import_file.sres1 = "";
							Import_file.sres2 = "";
							Import_file.sres3 = "";
							Import_file.ggtime = formatter.format(new Date(System
									.currentTimeMillis()));

							int result = dsf.Input(Environment
									.getExternalStorageDirectory().getPath()
									+ "/drareno/导入/" + "货品信息.xls", "货品信息.xls");

							// An Input result of 0 becomes code 1 (success toast); any other value
							// becomes -2.
							if (result == 0) {
								msg.what = 1;
							} else {
								msg.what = -2;
							}
						} catch (Exception e) {
							e.printStackTrace();
							errorText = e.toString();
							msg.what = -1;
						} finally {
							try {
								// Runs in finally, so it also runs after a failed connect. For
								// example, if the connect is refused, what is already -1 and a
								// second error from disconnect keeps the first error text. After a
								// successful import, a disconnect error changes the result to -1.
								ftpClient.disconnect(true);
							} catch (Exception e) {
								e.printStackTrace();
								// 连接失败后断开也会出错：保留原来的出错原因
								if (msg.what != -1)
									errorText = e.toString();
								msg.what = -1;
							}
						}
						// mHandler was created on the main thread, so handleMessage runs there and
						// can show dialogs.
						msg.setTarget(mHandler);
						mHandler.sendMessage(msg);
					}

				});
				mthread.start();
			}
			break;
		case R.id.upload:
			sp.edit().putString("addr", addr.getText().toString()).commit();
			sp.edit().putString("port", port.getText().toString()).commit();
			sp.edit().putString("username", username.getText().toString())
					.commit();
			sp.edit().putString("pwd", pwd.getText().toString()).commit();
			if (addr.getText().toString().equals("")
					|| port.getText().toString().equals("")
					|| pwd.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "服务器地址、端口号、用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				saddr = addr.getText().toString();
				sport = port.getText().toString();
				sname = username.getText().toString();
				spwd = pwd.getText().toString();
				// This action does not connect to FTP here; it only fills the static settings and
				// opens Export_DJ with flag 2.
				Intent i = new Intent(getActivity(), Export_DJ.class);
				i.putExtra("flag", 2);
				startActivity(i);
			}
			break;
		case R.id.explainTextView:
			intent.setClass(getActivity(), ExplainTextActivity.class);
			// Tells ExplainTextActivity that it was opened from this LAN screen.
			intent.putExtra("startMethod", "lan");
			startActivity(intent);
			break;
		case R.id.download_lb:
			sp.edit().putString("addr", addr.getText().toString()).commit();
			sp.edit().putString("port", port.getText().toString()).commit();
			sp.edit().putString("username", username.getText().toString())
					.commit();
			sp.edit().putString("pwd", pwd.getText().toString()).commit();
			if (addr.getText().toString().equals("")
					|| port.getText().toString().equals("")
					|| pwd.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "服务器地址、端口号、用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				pro_dialog = ProgressDialog.show(getActivity(), "同步货品类型",
						"正在同步。。。。请稍候！");
				mthread = new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						Message msg = new Message();
						FTPClient ftpClient = new FTPClient();

						saddr = addr.getText().toString();
						sport = port.getText().toString();
						sname = username.getText().toString();
						spwd = pwd.getText().toString();
						try {

							ftpClient.connect(saddr, Integer.parseInt(sport));
							ftpClient.login(sname, spwd);
							ftpClient.download("type.xml", new java.io.File(
									Environment.getExternalStorageDirectory()
											.getPath()
											+ "/drareno/导入/"
											+ "/type.xml"));
						   // Opens the file just downloaded so the pull parser can read it as
						   // UTF-8.
						   FileInputStream fileStream=new FileInputStream(Environment.getExternalStorageDirectory()
								 		.getPath()+ "/drareno/导入/"+ "/type.xml");
						   InputStream inputStream=new BufferedInputStream(fileStream);
						   XmlPullParser parser=Xml.newPullParser();
						   parser.setInput(inputStream, "utf-8");
						   int eventType=parser.getEventType();
						   // Index order of val: 0 name, 1 lev, 2 PID, 3 ord, 4 sindex.
						   String[] Fields={"name","lev","PID","ord","sindex"};
						   String[] val=new String[Fields.length];
						   while (eventType != XmlPullParser.END_DOCUMENT){
						    switch (eventType)
						    {
						     case XmlPullParser.START_DOCUMENT:
						    	 //删除表
						    	 dm.del_tb("tb_hplbTree", "");
						      break;
						     case XmlPullParser.START_TAG: //元素的开始
						      if(parser.getName().equals("Record")){
						    	   // A fresh array for each Record stops values from the previous
						    	   // record from carrying over; a child tag that is missing stays
						    	   // null.
						    	   val=new String[Fields.length];
						      }
						      else if(parser.getName().equals("ID"))
						      {
						    	  // next() moves onto the text inside the tag, and the next() at
						    	  // the bottom of the loop then moves past it. The text of ID is
						    	  // read by neither step.
						    	  eventType = parser.next();
						      }
						      else if(parser.getName().equals("name"))
						      {
						    	  eventType = parser.next();
						    	  val[0]=parser.getText(); 
						      }
						      else if(parser.getName().equals("lev"))
						      {
						    	  eventType = parser.next();
						    	  val[1]=parser.getText(); 
						      }
						      else if(parser.getName().equals("PID"))
						      {
						    	  eventType = parser.next();
						    	  val[2]=parser.getText(); 
						      }
						      else if(parser.getName().equals("ord"))
						      {
						    	  eventType = parser.next();
						    	  val[3]=parser.getText(); 
						      }
						      else if(parser.getName().equals("sindex"))
						      {
						    	  eventType = parser.next();
						    	  val[4]=parser.getText(); 
						      }
						      break;
						     case XmlPullParser.END_TAG://元素的结束
						      if(parser.getName().equals("Record")){
						    	  try {
						    		  // An sindex of up to two characters is a top-level category:
						    		  // PID is kept as given and the path is just the name.
						    		  // Otherwise the parent key is sindex minus its last two
						    		  // characters; for example, "0103" looks up "01". If the
						    		  // parent is found, its "id" replaces PID and the path
						    		  // becomes the parent's lbs + "\" + name. If it is not found,
						    		  // the record is inserted as given.
						    		  if(val[4].length()<=2){
						    			  //如果长度为2，则属于一级类别
						    			  dm.insertLB(val[0],Integer.parseInt(val[1]), val[2], Integer.parseInt(val[3]), val[4],val[0]);
						    		  }else{
						    			  List<Map<String, Object>> ls=dm.GetLB_index(val[4].substring(0, val[4].length()-2));
						    			  if(ls==null||ls.size()==0){
							    			 //没有找到父类别
						    				  dm.insertLB(val[0],Integer.parseInt(val[1]), val[2], Integer.parseInt(val[3]), val[4],val[0]);
							    		  }
							    		  else{
							    			 //找到了向其插入	
							    			  dm.insertLB(val[0],Integer.parseInt(val[1]), (String) ls.get(0).get("id"), Integer.parseInt(val[3]), val[4],ls.get(0).get("lbs")+"\\"+val[0]);
							    		  }
						    		  }
								  } catch (Exception e) {
									// A record with a missing field or a non-numeric lev or ord is
									// skipped here, and parsing goes on with the next record.
									e.printStackTrace();
								  }
						      }
						      break;
						     default:
						      break;
						    }
						     // Every branch also advances here, so a field tag consumes its text
						     // event and then this call moves on.
						     eventType = parser.next();
						   }
						   inputStream.close();
							msg.what = 2;
						} catch (Exception e) {
							e.printStackTrace();
							errorText = e.toString();
							msg.what = -1;
						} finally {
							try {
								ftpClient.disconnect(true);
							} catch (Exception e) {
								e.printStackTrace();
								if (msg.what != -1)
									errorText = e.toString();
								msg.what = -1;
							}
						}
						msg.setTarget(mHandler);
						mHandler.sendMessage(msg);
					}
				});
				mthread.start();
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog that the starting click showed, before handling any
			// code.
			pro_dialog.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(), "同步货品成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "同步货品类型成功", Toast.LENGTH_SHORT).show();
				break;
			// Code -1 covers connect, login, download, parse and disconnect failures, and shows
			// the saved exception text.
			case -1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("提示");
				builder.setMessage(errorText);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			case -2:
				// Code -2 comes only from a non-zero result of dsf.Input.
				Toast.makeText(getActivity(), "导入数据异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
}
