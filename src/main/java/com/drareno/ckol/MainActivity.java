/*
 * Hosts the app's main tabbed screen, one child activity at a time inside a scroll view picked by
 * a radio group. onCreate first may prompt about a companion package, at most once every three
 * days. It then sets the background from a saved choice and wires the feedback, help, settings and
 * contact buttons. Last, it loads the tab remembered in the static where field. Checking a radio
 * button updates where, sets the header's visibility for that tab and replaces the scroll view's
 * content with the new child's window. Buttons that open other screens finish this activity, so a
 * new instance has to read where to get back to the same tab.
 */
package com.drareno.ckol;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drareno.ckol.dialog.MainDownloadDialog;
import com.drareno.ckol.helper.AppHelper;
import com.drareno.ckol.helper.SharedPreferencesHelper;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActivityGroup {
	private ScrollView container = null;// 用于存放子activity页面
	RadioGroup radiogroup;
	RadioButton radio1, radio2, radio3, radio4, radio0;
	private Button feedback;
	private TextView ourtitle;
	private TextView download;
	private SharedPreferences sp;
	private Button syn;
    private SimpleDateFormat formatter;
	ImageButton dw;
	LinearLayout title;
	LinearLayout layout2;// 关于orandme界面的层次布局
	public LinearLayout mainlayout;// 背景动态更改
	/**
	 * Static, so the value outlives this activity instance: a screen that finishes and starts a
	 * new MainActivity comes back on the tab last picked (0 to 4).
	 */
	public static int where = 0;// 静态参数记录
	/**
	 * Created anew on each feedback tap, so the field only holds the last agent.
	 */
	private FeedbackAgent agent;// 友盟处理器

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The "config" file holds the "bg" background choice that onCreate reads below.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		container = (ScrollView) findViewById(R.id.scoll);
		radiogroup = (RadioGroup) findViewById(R.id.rg);
		radio1 = (RadioButton) findViewById(R.id.r1);
		radio2 = (RadioButton) findViewById(R.id.r2);
		radio3 = (RadioButton) findViewById(R.id.r3);
		radio4 = (RadioButton) findViewById(R.id.r4);
		radio0 = (RadioButton) findViewById(R.id.r0);
		dw = (ImageButton) findViewById(R.id.dw);
		title = (LinearLayout) findViewById(R.id.titlelayout);
		ourtitle = (TextView) findViewById(R.id.title);
		download=(TextView) findViewById(R.id.download);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		syn = (Button) findViewById(R.id.syn);
		SpannableString span = new SpannableString("如需与PC端数据实时同步，请下载示例仓库在线版,点击下载。");
		// The URLSpan covers the whole text, from 0 to its length, and LinkMovementMethod makes it
		// take taps, so tapping anywhere on the label opens the link.
		span.setSpan(new URLSpan("http://www.wandoujia.com/apps/com.drareno.cangkuonline"), 0, span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		download.setText(span);
		download.setMovementMethod(LinkMovementMethod.getInstance());
		// The pattern must match the one the saved prompt date was written with, or parse fails
		// and the date counts as never set.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		
		// The prompt is only considered when the companion package is not installed.
		if(AppHelper.checkApkExist(this, "com.drareno.cangkuonline")==false)
		{
	    String lastDate=SharedPreferencesHelper.getDate(this);
	 
	    // Stays 0 when the stored string is empty or cannot be parsed, so the elapsed-time test
	    // below passes and the prompt shows.
	    long lasttime=0;
	    try{
	    	lasttime=	formatter.parse(lastDate).getTime();
	    }catch(Exception e){}
	    
	    // 每三天最多提示一次
	    if(lastDate.equals("")||new Date().getTime()-lasttime>1000*60*60*24*3)
	    {
	    	// The date is saved before the dialog opens, so the three-day wait (1000*60*60*24*3 =
	    	// 259,200,000 ms, within int range) starts whether or not the user accepts.
	    	String dd=	formatter.format(new Date(System.currentTimeMillis()));
	    	SharedPreferencesHelper.setDate(this, dd);
	    	final MainDownloadDialog dialog=new MainDownloadDialog(this);
	    	dialog.show();
	    	// Only the go button has a handler here; it sends a VIEW intent so the system picks an
	    	// app to open the URL.
	    	dialog.setOnClickGoButton(new MainDownloadDialog.OnClickGoButton(){
				@Override
				public void onClick() {
		
					   Intent intent = new Intent(); 
	                    intent.setAction("android.intent.action.VIEW"); 
	                    Uri content_url = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/1765079"); 
	                    intent.setData(content_url); 
	                    MainActivity.this.startActivity(intent);
				}});

		   }
		}
		// -1 (the default when unset) means a user image from the cache file, 0 the bundled bg and
		// 1 logbg; 2 or more leaves the layout's own background.
		int bgnum = sp.getInt("bg", -1);
		// setBackground exists from API 16, so levels 15 and below use the older
		// setBackgroundDrawable; NewApi is suppressed for this split.
		final int version_code = Build.VERSION.SDK_INT;
		if (bgnum == -1) {
			/* 如果默认显示自定义图片 */
			File bgCache = new File("data/data/com.drareno.ckol/bg_cache");
			if (!bgCache.exists()) {
				bgCache.mkdirs();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;// android特有属性
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			// A sample size of 4 decodes at a quarter of the width and height, 1/16 of the pixels,
			// and RGB_565 uses 2 bytes per pixel, which keeps a large photo's memory low.
			options.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeFile("data/data/com.drareno.ckol/bg_cache/bg.jpg", options);
			if (bm != null) {
				Resources res = getResources();
				Drawable drawable = new BitmapDrawable(res, bm);
				if (version_code > 15) {
					// 16要往上调高
					mainlayout.setBackground(drawable);
				} else {
					mainlayout.setBackgroundDrawable(drawable);
				}
			} else {
				// No cached image decoded, so the bundled bg is used with the same options.
				Bitmap fallback = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg, options);
				Resources res = getResources();
				Drawable drawable = new BitmapDrawable(res, fallback);
				if (version_code > 15) {
					// 16要往上调高
					mainlayout.setBackground(drawable);
				} else {
					mainlayout.setBackgroundDrawable(drawable);
				}

			}

		} else if (bgnum < 2) {
			// bgnum indexes this array, so only 0 and 1 reach it.
			Integer[] mImageIds = { R.drawable.bg, R.drawable.logbg, };
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;// android特有属性
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					mImageIds[bgnum], options);
			Resources res = getResources();
			Drawable drawable = new BitmapDrawable(res, bitmap);
			if (version_code > 15) {
				// 16要往上调高
				mainlayout.setBackground(drawable);
			} else {
				mainlayout.setBackgroundDrawable(drawable);
			}
		}
		feedback = (Button) findViewById(R.id.feedback);
		// 反馈初始化
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agent = new FeedbackAgent(MainActivity.this);
				agent.sync();
				agent.startFeedbackActivity();
			}
		});
		// 返回帮助文档
		ourtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help, settings and contact buttons each start their screen and finish this
				// one, so coming back depends on a new MainActivity, which restores the tab from
				// where.
				Intent i = new Intent();
				i.setClass(MainActivity.this, Helper.class);
				startActivity(i);
				finish();
			}
		});
		// 设置按钮
		syn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, Ftp_Pref.class);
				startActivity(i);
				finish();
			}
		});
		// 往来单位按钮
		dw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, DW_list.class);
				startActivity(i);
				finish();
			}
		});
		// A ScrollView can take only one direct child, so old content must be cleared before
		// addView or it throws.
		container.removeAllViews();
		// Restores the last tab. Each case sets which header views show, since the fifth tab hides
		// the title bar and shows layout2 instead.
		switch (where) {
		case 0:
			title.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			// Every tab uses the id Module1, so the local activity manager keeps one child slot
			// and each switch replaces the child held there; the decor view of that child is what
			// goes into the scroll view.
			container.addView(getLocalActivityManager()
					.startActivity(
							"Module1",
							new Intent(MainActivity.this, Productor_List.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			// The button is checked before the change listener is set below, so restoring the tab
			// does not fire the listener and load the child a second time.
			radio0.setChecked(true);
			feedback.setVisibility(View.VISIBLE);
			break;
		case 1:
			title.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			feedback.setVisibility(View.VISIBLE);
			download.setVisibility(View.VISIBLE);
			syn.setVisibility(View.VISIBLE);
			container.addView(getLocalActivityManager()
					.startActivity("Module1",
							new Intent(MainActivity.this, Ruku.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			radio1.setChecked(true);
			break;
		case 2:
			title.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			feedback.setVisibility(View.VISIBLE);
			download.setVisibility(View.VISIBLE);
			syn.setVisibility(View.VISIBLE);
			container.addView(getLocalActivityManager()
					.startActivity("Module1",
							new Intent(MainActivity.this, Exit.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			radio2.setChecked(true);
			break;
		case 3:
			title.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			feedback.setVisibility(View.VISIBLE);
			syn.setVisibility(View.VISIBLE);
			container.addView(getLocalActivityManager()
					.startActivity("Module1",
							new Intent(MainActivity.this, Check.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			radio3.setChecked(true);
			break;
		case 4:
			title.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			feedback.setVisibility(View.GONE);
			download.setVisibility(View.GONE);
			syn.setVisibility(View.GONE);
			container.addView(getLocalActivityManager()
					.startActivity("Module1",
							new Intent(MainActivity.this, Other.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			radio4.setChecked(true);
			break;
		}
		// Each case stores the tab in where, sets the header, clears the scroll view and embeds
		// the matching child.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.r0:
					where = 0;
					title.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					feedback.setVisibility(View.VISIBLE);
					download.setVisibility(View.VISIBLE);
					syn.setVisibility(View.VISIBLE);
					container.removeAllViews();

					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(MainActivity.this, Productor_List.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					break;
				case R.id.r1:
					where = 1;
					title.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					feedback.setVisibility(View.VISIBLE);
					download.setVisibility(View.VISIBLE);
					syn.setVisibility(View.VISIBLE);
					container.removeAllViews();
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(MainActivity.this, Ruku.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());

					break;
				case R.id.r2:
					where = 2;
					title.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					feedback.setVisibility(View.VISIBLE);
					download.setVisibility(View.VISIBLE);
					syn.setVisibility(View.VISIBLE);
					container.removeAllViews();
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(MainActivity.this, Exit.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					break;
				case R.id.r3:
					where = 3;
					title.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					feedback.setVisibility(View.VISIBLE);
					download.setVisibility(View.VISIBLE);
					syn.setVisibility(View.VISIBLE);
					container.removeAllViews();
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(MainActivity.this, Check.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					break;
				case R.id.r4:
					where = 4;
					title.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					feedback.setVisibility(View.GONE);
					download.setVisibility(View.GONE);
					syn.setVisibility(View.GONE);
					container.removeAllViews();
					container.addView(getLocalActivityManager()
							.startActivity(
									"Module1",
									new Intent(MainActivity.this, Other.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					radio4.setChecked(true);
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is caught to ask for confirmation; only the positive button finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 创建退出对话框并注册按钮监听
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否退出程序？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();

						}
					});
			builder.create().show();
			// Returning true consumes the key, so the default back action does not close the
			// screen while the dialog is up.
			return true;
		}
		// Any other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
