/*
 * Activity that creates a new goods record or edits an existing one, keyed by its code, in the
 * app's local database. It loads a record by id, or starts blank. Before opening the scanner,
 * category chooser or image chooser it copies the form into static fields and finishes. Those
 * screens relaunch it with an `lb_flag` extra, and the form is then restored from the statics. On
 * save, the record's image files are renamed to match its code. An edit deletes the row and
 * re-adds it under the same id, keeping the stored stock and amount.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.helper.CheckEditWatcher;
import com.drareno.ckol.helper.EditHelper;
import com.drareno.ckol.helper.ImageHelper;
import com.drareno.ckol.helper.NumberWatcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Add extends Activity implements View.OnClickListener {
	ImageButton back, ok;
	Button scan, same, lbxz, csxz, more, addres;
	/**
	 * Stock quantity and stock amount read from the loaded record, written back unchanged when an
	 * edit is saved.
	 */
	private static String kc,zje;
	/**
	 * Form inputs; each is fed by a text watcher in `initControl`, numeric fields by
	 * `numberWatcher` and the rest by `cked`.
	 */
	EditText tm, bm, name, gg, dw, sx, xx, sccs, rkckj, ckckj, ckckj2, dw2,
			bignum, res1, res2, res3, bz;
	/**
	 * Snapshot of the form that outlives this Activity; `saveText` fills it and `setText` reads it
	 * back after another screen relaunches this one.
	 */
	public static String stm = "";
	public static String sbm = "";
	public static String sname = "";
	public static String sgg = "";
	public static String sdw = "";
	public static String ssx = "";
	public static String sxx = "";
	public static String ssccs = "";
	public static String srkckj = "";
	public static String sckckj = "";
	public static String sckckj2 = "";
	public static String sdw2 = "";
	public static String sbignum = "";
	public static String sres1 = "";
	public static String sres2 = "";
	public static String sres3 = "";
	public static String sbz = "";
	/**
	 * Defaults match what `intiTextView` resets to: the "未选择" label and category id "-1".
	 */
	public static String slb = "未选择";
	public static String slbid = "-1";
	public static String sindex = "";
    /**
     * Record id saved by `saveText`; `onCreate` uses it in place of the intent's id whenever
     * `lb_flag` is present.
     */
    public static String sid="";
	/**
	 * Static, so the back paths read whatever id the most recent `onCreate` or `setText` stored;
	 * null means add mode.
	 */
	public static String id="";
	TextView lb,title,imgtext,res1_text,res2_text,res3_text;
	String bar,lbid="-1",index="",bbm,lbs;
	ScrollView scroll;
	DataBaseMethod dbth;
	SimpleDateFormat formatter;
	EditHelper edhelp;
	SharedPreferences shared;
	/**
	 * 0 sends Back to `HP_chose` and is then reset to 1; any other value sends it to
	 * `MainActivity` or `HpInfo`.
	 */
	public static int from=1;
	/**
	 * Columns requested from `Gethp` when loading a record for editing; `setTextView` reads them
	 * by these keys.
	 */
	String[] str = { "hpmc", "hpbm", "hptm", "ggxh", "CurrKC", "jldw", "hpsx",
			"hpxx", "sccs", "bz", "rkckj", "ckckj", "LBindex","ckckj2","jldw2","bignum","res1","lbid","res2","res3","lbs","imgpath","kcje" };
	/**
	 * Count of `addres` presses, starting at 1: the first press reveals extra field 2, the second
	 * field 3.
	 */
	int resnum=1;
	boolean mo=false;
	List<Map<String, Object>> ls;
	List<Map<String, Object>> ls1;
	LinearLayout morelayout,res2_layout,res3_layout,img;
	NumberWatcher numberWatcher = new NumberWatcher();
	CheckEditWatcher cked=new CheckEditWatcher();
	DataBaseMethod dm = new DataBaseMethod(this);
	DataBaseCheckMethod dm_ck=new DataBaseCheckMethod(this);
	private String lb_flag="";
	public static String simgpath;
    /**
     * Folder holding goods images, named `<code>_<n>.jpg`.
     */
    private String spath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/drareno/img/";
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views and helpers must exist before the record or the saved snapshot is
		// written into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		initControl();
		init();
		Intent intent = getIntent();
		lb_flag=intent.getStringExtra("lb_flag");
		id = intent.getStringExtra("id");
		// Returning from a chooser: the intent carries no usable id, so the one kept in `sid`
		// decides add or edit mode.
		if (lb_flag!=null) {
			id=sid;
		}
		if (id != null) {
			ls = dm.Gethp(str, id);
			setTextView();
			title.setText("修改货品信息");
		} else {
			title.setText("新增货品");
		}
		// `ImageHelper.Img` turns the tab-separated image list into the count shown, e.g. "2张".
		if (Img_chose.imgpath==null||Img_chose.imgpath.equals("")) {
			imgtext.setText("无");
		}
		else {
			imgtext.setText(String.valueOf(ImageHelper.Img(Img_chose.imgpath))+"张");
		}
		bar = intent.getStringExtra("bar");
		// Only the category chooser sends these extras; each one overrides its static field only
		// when present.
		if (lb_flag!=null&&lb_flag.equals("lb_chose")) {
			lbs = intent.getStringExtra("lbs");
			lbid = intent.getStringExtra("lbid");
			index = intent.getStringExtra("index");

			if (lbs != null)
				slb = lbs;
			if (lbid != null)
				slbid = lbid;
			if (index != null) {
				sindex = index;
			}
		}
		// Runs after `setTextView`, so unsaved edits from before leaving override the values just
		// loaded from the database.
		if (lb_flag!=null) {
			setText();
		}
		// A scanned barcode, if sent, replaces the restored barcode field.
		if (bar != null) {
			tm.setText(bar);
		}

	}

	/**
	 * Binds views, registers listeners and labels the three extension fields.
	 */
	public void initControl() {
		res2_layout=(LinearLayout)findViewById(R.id.res2_layout);
		res3_layout=(LinearLayout)findViewById(R.id.res3_layout);
		morelayout=(LinearLayout)findViewById(R.id.morelayout);
		img=(LinearLayout)findViewById(R.id.img);
		scroll = (ScrollView) findViewById(R.id.addscoll);
		addres = (Button) findViewById(R.id.addres);
		scan = (Button) findViewById(R.id.scan);
		same = (Button) findViewById(R.id.same);
		lbxz = (Button) findViewById(R.id.lbxz);
		csxz = (Button) findViewById(R.id.csxz);

		back = (ImageButton) findViewById(R.id.back);
		more = (Button) findViewById(R.id.more);
		ok = (ImageButton) findViewById(R.id.ok);

		lb = (TextView) findViewById(R.id.lb);
		imgtext = (TextView) findViewById(R.id.imgtext);
		res1_text=(TextView) findViewById(R.id.res1_text);
		res2_text=(TextView) findViewById(R.id.res2_text);
		res3_text=(TextView) findViewById(R.id.res3_text);
		title = (TextView) findViewById(R.id.title);

		tm = (EditText) findViewById(R.id.tm);
		bm = (EditText) findViewById(R.id.bm);
		name = (EditText) findViewById(R.id.name);
		gg = (EditText) findViewById(R.id.gg);
		dw = (EditText) findViewById(R.id.dw);
		sx = (EditText) findViewById(R.id.sx);
		xx = (EditText) findViewById(R.id.xx);
		sccs = (EditText) findViewById(R.id.sccs);
		rkckj = (EditText) findViewById(R.id.rkckj);
		ckckj = (EditText) findViewById(R.id.ckckj);
		ckckj2 = (EditText) findViewById(R.id.ckckj2);
		dw2 = (EditText) findViewById(R.id.dw2);
		bignum = (EditText) findViewById(R.id.bignum);
		bz = (EditText) findViewById(R.id.bz);
		res1=(EditText)findViewById(R.id.res1);
		res2=(EditText)findViewById(R.id.res2);
		res3=(EditText)findViewById(R.id.res3);
		
		addres.setOnClickListener(this);
		scan.setOnClickListener(this);
		csxz.setOnClickListener(this);
		lbxz.setOnClickListener(this);
		same.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		ok.setOnClickListener(this);
		img.setOnClickListener(this);
		tm.addTextChangedListener(cked);
		bm.addTextChangedListener(cked);
		name.addTextChangedListener(cked);
		gg.addTextChangedListener(cked);
		dw.addTextChangedListener(cked);
		dw2.addTextChangedListener(cked);
		sccs.addTextChangedListener(cked);
		res1.addTextChangedListener(cked);
		res2.addTextChangedListener(cked);
		res3.addTextChangedListener(cked);
		bz.addTextChangedListener(cked);
		
		sx.addTextChangedListener(numberWatcher);
		xx.addTextChangedListener(numberWatcher);
		rkckj.addTextChangedListener(numberWatcher);
		ckckj.addTextChangedListener(numberWatcher);
		ckckj2.addTextChangedListener(numberWatcher);
		bignum.addTextChangedListener(numberWatcher);
		// Indexes 0, 1 and 2 are read whenever the list is non-empty, each under its own key. A
		// null or blank label falls back to the default "扩展字段n".
		ls1=dm_ck.Gt_Res();
		if (ls1.size()!=0) {
			String res1=(String) ls1.get(0).get("自定义字段1");
			if (res1==null||res1.equals("")) {
				res1_text.setText("扩展字段1");
			} else {
				res1_text.setText((String) ls1.get(0).get("自定义字段1"));
			}
			String res2=(String) ls1.get(1).get("自定义字段2");
			if (res2==null||res2.equals("")) {
				res2_text.setText("扩展字段2");
			} else {
				res2_text.setText((String) ls1.get(1).get("自定义字段2"));
			}
			String res3=(String) ls1.get(2).get("自定义字段3");
			if (res3==null||res3.equals("")) {
				res3_text.setText("扩展字段3");
			}
			else {
				res3_text.setText((String) ls1.get(2).get("自定义字段3"));
			}
		}
	}

	/**
	 * `shared` holds the counter that hands out ids for new records.
	 */
	public void init() {
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		edhelp = new EditHelper();
		dbth = new DataBaseMethod(this);
		shared = getSharedPreferences("MyDB", MODE_PRIVATE);
	}

	/**
	 * Fills the form from the first row of `ls`. A limit stored as null or "0" shows as blank;
	 * saving turns blank back into "0".
	 */
	public void setTextView() {
		String Hpsx, Hpxx,path="";
		if (ls.get(0).get("hpsx") == null) {
			Hpsx = "";
		} else {
			if (ls.get(0).get("hpsx").equals("0")) {
				Hpsx = "";
			} else {
				Hpsx = (String) ls.get(0).get("hpsx");
			}
		}
		if (ls.get(0).get("hpxx") == null) {
			Hpxx = "";
		} else {
			if (ls.get(0).get("hpxx").equals("0")) {
				Hpxx = "";
			} else {
				Hpxx = (String) ls.get(0).get("hpxx");
			}
		}
		String bbm=(String) ls.get(0).get("hpbm");
		Img_chose.imgpath="";
		// Rebuilds the image list from disk rather than the database: it checks `<code>_0.jpg` to
		// `<code>_2.jpg`. For code "A1" with files 0 and 2 present, this gives
		// "A1_0.jpg\tA1_2.jpg".
		for (int i = 0; i < 3; i++) {
    		File file=new File(spath+bbm+"_"+String.valueOf(i)+".jpg");
    		if (file.exists()) {
    			if (Img_chose.imgpath.equals("")) {
    				Img_chose.imgpath=bbm+"_"+String.valueOf(i)+".jpg";
				} else {
					Img_chose.imgpath+="\t"+bbm+"_"+String.valueOf(i)+".jpg";
				}
			}
			
		}
		if (Img_chose.imgpath == null || Img_chose.imgpath.equals("")) {
			Img_chose.imgpath="";
			path= "无";
		} else{
			path= String.valueOf(ImageHelper.Img(Img_chose.imgpath))+"张";
		}
		// Kept so an edit does not reset stock quantity or amount.
		kc=(String) ls.get(0).get("CurrKC");
		zje=(String) ls.get(0).get("kcje");
		imgtext.setText(path);
		tm.setText((String) ls.get(0).get("hptm"));
		// Original code, later compared with the field to tell a plain edit from a code change.
		this.bbm=(String) ls.get(0).get("hpbm");
		bm.setText((String) ls.get(0).get("hpbm"));
		name.setText((String) ls.get(0).get("hpmc"));
		gg.setText((String) ls.get(0).get("ggxh"));
		dw.setText((String) ls.get(0).get("jldw"));
		dw2.setText((String) ls.get(0).get("jldw2"));
		bignum.setText((String) ls.get(0).get("bignum"));
		lb.setText((String) ls.get(0).get("lbs"));
		sx.setText(Hpsx);
		xx.setText(Hpxx);
		sccs.setText((String) ls.get(0).get("sccs"));
		bz.setText((String) ls.get(0).get("bz"));
		rkckj.setText((String) ls.get(0).get("rkckj"));
		ckckj.setText((String) ls.get(0).get("ckckj"));
		ckckj2.setText((String) ls.get(0).get("ckckj2"));
		dw2.setText((String) ls.get(0).get("jldw2"));
		res1.setText((String) ls.get(0).get("res1"));
		res2.setText((String) ls.get(0).get("res2"));
		res3.setText((String) ls.get(0).get("res3"));
		// Category index and id are not shown in the form but are written back on save.
		index = (String) ls.get(0).get("LBindex");
		lbid = (String) ls.get(0).get("lbid");
	}

	/**
	 * Copies every field, plus category, id and image list, into the statics before leaving for
	 * another screen.
	 */
	public void saveText() {
		stm = tm.getText().toString();
		sbm = bm.getText().toString();
		sname = name.getText().toString();
		sgg = gg.getText().toString();
		sdw = dw.getText().toString();
		sdw2=dw2.getText().toString();
		ssx = sx.getText().toString();
		sxx = xx.getText().toString();
		ssccs = sccs.getText().toString();
		srkckj = rkckj.getText().toString();
		sckckj = ckckj.getText().toString();
		sckckj2=ckckj2.getText().toString();
		sbignum=bignum.getText().toString();
		sbz = bz.getText().toString();
		sres1=res1.getText().toString();
		sres2=res2.getText().toString();
		sres3=res3.getText().toString();
		slb = lb.getText().toString();
		slbid = lbid;
		sindex = index;
		sid=this.id;
		simgpath=Img_chose.imgpath;
	}

	/**
	 * Mirror of `saveText`; also restores `id`, which decides add or edit mode on save.
	 */
	public void setText() {
		tm.setText(stm);
		bm.setText(sbm);
		name.setText(sname);
		gg.setText(sgg);
		dw.setText(sdw);
		sx.setText(ssx);
		xx.setText(sxx);
		sccs.setText(ssccs);
		rkckj.setText(srkckj);
		ckckj.setText(sckckj);
		ckckj2.setText(sckckj2);
		dw2.setText(sdw2);
		bignum.setText(sbignum);
		bz.setText(sbz);
		res1.setText(sres1);
		res2.setText(sres2);
		res3.setText(sres3);
		lb.setText(slb);
		lbid = slbid;
		index = sindex;
		this.id=sid;
		Img_chose.imgpath=simgpath;
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Same routing as the back button in `onClick`.
    	if(keyCode == KeyEvent.KEYCODE_BACK ) {
    		Intent i = null;
			// Returning to `HP_chose` keeps category and image state. The other paths clear it so
			// the next open starts fresh.
			if (from == 0) {
				i = new Intent(this, HP_chose.class);
				from=1;
			} else {
				if (id == null) {
					i = new Intent(this, MainActivity.class);
				} else {
					i = new Intent(this, HpInfo.class);
				}
				lbid = "-1";
				index = "";
				Img_chose.imgpath="";
				i.putExtra("id", id);
			}
			startActivity(i);
			finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent i = null;
			if (from == 0) {
				i = new Intent(this, HP_chose.class);
				from=1;
			} else {
				if (id == null) {
					i = new Intent(this, MainActivity.class);
				} else {
					i = new Intent(this, HpInfo.class);
				}
				lbid = "-1";
				index = "";
				Img_chose.imgpath="";
				i.putExtra("id", id);
			}
			startActivity(i);
			finish();

			break;
		case R.id.ok:
			// Timestamp passed as the record's date on both add and edit.
			String date = formatter.format(new Date(System
					.currentTimeMillis())); // 获取当前时间

			if (bm.getText().toString().equals("")) {
				Toast.makeText(this, "货品编码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The counter is decremented on every save attempt with a code, before validation
				// and in edit mode too. Starting from the default -1, the first new record gets id
				// -1 and the stored value becomes -2.
				int newid = shared.getInt("id", -1);
				shared.edit().putInt("id", newid - 1).commit();
				String Hpsx, Hpxx;
				// A blank limit becomes "0", meaning "not set".
				if (sx.getText().toString().equals("")) {
					Hpsx = "0";
				} else {
					Hpsx =sx.getText().toString()
									;
				}
				if (xx.getText().toString().equals("")) {
					Hpxx = "0";
				} else {
					Hpxx = xx.getText().toString()
									;
				}
				// Upper must exceed lower only when both are set. Upper "5" with lower "10" is
				// rejected; a blank upper skips the check.
				if (Float.parseFloat(Hpsx) <= Float.parseFloat(Hpxx)
						&& !Hpsx.equals("0") && !Hpxx.equals("0")) {
					Toast.makeText(this, "货品上限要大于货品下限",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (id == null) {// 新增货品
					// `isAdded` returning true is the case that proceeds, i.e. no record has this
					// code yet.
					if (dbth.isAdded(bm.getText().toString())) {//表中没有该编码的货品

						// Images picked before saving may carry another code's prefix, so they are
						// renamed to the entered code.
						if (Img_chose.imgpath.equals("")) {
							
						} else {
							Img_chose.imgpath=replace_imgpath(Img_chose.imgpath,bm.getText().toString());
						}
						// A new record starts with stock and amount "0"; after a successful add
						// the form is cleared for the next entry and the screen stays open.
						dbth.Addhp(newid, edhelp.cutString(
								name.getText().toString()), 
								edhelp.cutString(bm.getText().toString()), 
								edhelp.cutString(tm.getText().toString()), 
								edhelp.cutString(gg.getText().toString()), 
								edhelp.cutString(dw.getText().toString()), 
								edhelp.cutString(dw2.getText().toString())
																, 
								edhelp.cutString(bignum.getText().toString()),
								"0", "0", 
								edhelp.cutString(sccs.getText().toString()), 
								edhelp.cutString(Hpsx), 
								edhelp.cutString(Hpxx), 
								edhelp.cutString(rkckj.getText().toString()), 
								edhelp.cutString(ckckj.getText().toString()), 
								edhelp.cutString(ckckj2.getText().toString()), 
								 
								lb.getText().toString(), lbid, 
								index, 
								edhelp.cutString(bz.getText().toString())
																, "", 
								0, 
								edhelp.cutString(res1.getText().toString()), 
								edhelp.cutString(res2.getText().toString()), 
								edhelp.cutString(res3.getText().toString()), 
								"", "", "", "", "", 1, date,Img_chose.imgpath);
						intiTextView();
						Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "货品已存在", Toast.LENGTH_SHORT)
								.show();
					}

				} else {// 修改货品
					// Code unchanged: no uniqueness check is needed, because the only row with
					// this code is the one being replaced.
					if (bm.getText().toString().equals(bbm)) {//相同编码
						if (Img_chose.imgpath.equals("")) {
							
						}
						else{
							Img_chose.imgpath=replace_imgpath(Img_chose.imgpath,bm.getText().toString());
						}
						// An edit is done as delete plus re-add under the same id, carrying over
						// `kc` and `zje`.
						dbth.del_hp(id);
						dbth.Addhp(Integer.parseInt(id), edhelp
								.cutString(name.getText().toString()), edhelp
								.cutString(bm.getText().toString()), edhelp
								.cutString(tm.getText().toString()), edhelp
								.cutString(gg.getText().toString()), edhelp
								.cutString(dw.getText().toString()), edhelp.cutString(dw2.getText().toString()),edhelp.cutString(bignum.getText().toString())
								, kc, zje,edhelp
								.cutString(sccs.getText().toString()), edhelp
								.cutString(Hpsx), edhelp.cutString(Hpxx), edhelp
								.cutString(rkckj.getText().toString()), edhelp
								.cutString(ckckj.getText().toString()),edhelp.cutString(ckckj2.getText().toString())
								 ,lb.getText().toString(), lbid, index
								, edhelp.cutString(bz.getText().toString()),"", 0, edhelp.cutString(res1.getText().toString()), 
								edhelp.cutString(res2.getText().toString()), edhelp.cutString(res3.getText().toString()),"", "", "", "", "", 1, date,
								Img_chose.imgpath);
						i = new Intent(this, HpInfo.class);
						Img_chose.imgpath="";
						i.putExtra("id", id);
						// Sent to `HpInfo` as the `no` extra; its meaning lies with that screen.
						i.putExtra("no", true);
						startActivity(i);
						finish();

					} else {
						
						// Code changed: the new code must not belong to any record.
						if (dbth.isAdded(bm.getText().toString())) {
							
							if (Img_chose.imgpath.equals("")) {
								
							}
							else{
								Img_chose.imgpath=replace_imgpath(Img_chose.imgpath,bm.getText().toString());
							}
							dbth.del_hp(id);
							dbth.Addhp(Integer.parseInt(id), edhelp
									.cutString(name.getText().toString()), edhelp
									.cutString(bm.getText().toString()), edhelp
									.cutString(tm.getText().toString()), edhelp
									.cutString(gg.getText().toString()), edhelp
									.cutString(dw.getText().toString()), edhelp.cutString(dw2.getText().toString()),edhelp.cutString(bignum.getText().toString())
									, kc, zje,edhelp
									.cutString(sccs.getText().toString()), edhelp
									.cutString(Hpsx), edhelp.cutString(Hpxx), edhelp
									.cutString(rkckj.getText().toString()), edhelp
									.cutString(ckckj.getText().toString()),edhelp.cutString(ckckj2.getText().toString())
									 ,lb.getText().toString(), lbid, index
									, edhelp.cutString(bz.getText().toString()),"", 0, edhelp.cutString(res1.getText().toString()), 
									edhelp.cutString(res2.getText().toString()), edhelp.cutString(res3.getText().toString()),"", "", "", "", "", 1, date,Img_chose.imgpath);
							Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
							Img_chose.imgpath="";
							i = new Intent(this, HpInfo.class);
							i.putExtra("id", id);
							i.putExtra("no", true);
							startActivity(i);
							finish();
						} else {
							Toast.makeText(this, "编码已存在", Toast.LENGTH_SHORT).show();
												}

					}
				}
			}
			break;
		case R.id.scan:
			// Form is stashed because this Activity finishes. The scanner is told it was opened
			// from here with `from` = 1.
			saveText();
			i = new Intent(this, CaptureActivity.class);
			i.putExtra("from", 1);
			startActivity(i);
			finish();
			break;
		case R.id.same:
			// Copies the barcode into the code field.
			bm.setText(tm.getText().toString());
			break;
		case R.id.lbxz:
			// Category chooser, opened with `from` = 0; it reopens this screen with `lb_flag` set.
			saveText();
			i = new Intent(this, LB_chose.class);
			i.putExtra("from", 0);
			startActivity(i);
			finish();
			break;
		// No action for this button.
		case R.id.csxz:

			break;
		case R.id.img:
			if (bm.getText().toString().equals("")) {
				Toast.makeText(this, "编码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// `&&` binds tighter than `||`. The image screen opens when editing with an
				// unchanged code, or when the code is not yet taken.
				if (id != null && bm.getText().toString().equals(bbm)||dbth.isAdded(bm.getText().toString())) {
						saveText();
						i = new Intent(this, Img_chose.class);
						startActivity(i);
						finish();
				} else {
						Toast.makeText(this, "编码已存在", Toast.LENGTH_SHORT).show();
				}

			}
				
			break;
		case R.id.more:
			// Toggles the optional section's visibility.
			if (mo==false) {
				morelayout.setVisibility(View.VISIBLE);
				mo=true;
			}
			else {
				morelayout.setVisibility(View.GONE);
				mo=false;
			}
			// Posted so the scroll runs after the layout change has been measured; scrolling at
			// once could stop short of the new bottom.
			scroll.post(new Runnable() {  
	            @Override  
	            public void run() {  
	                scroll.fullScroll(ScrollView.FOCUS_DOWN);  
	            }  
	        }); 
			break;
		case R.id.addres:
			// After the second press `resnum` is 3, so later presses reveal nothing more but still
			// scroll and increment.
			if (resnum==1) {
				res2_layout.setVisibility(View.VISIBLE);
			}
			if (resnum==2) {
				res3_layout.setVisibility(View.VISIBLE);
			}
			scroll.post(new Runnable() {  
	            @Override  
	            public void run() {  
	                scroll.fullScroll(ScrollView.FOCUS_DOWN);  
	            }  
	        }); 
			resnum++;
			break;
		default:
			break;
		}

	}

	/**
	 * Resets the form after a successful add, using the same defaults as the static fields.
	 */
	public void intiTextView() {
		tm.setText("");
		bm.setText("");
		name.setText("");
		gg.setText("");
		dw.setText("");
		sx.setText("");
		xx.setText("");
		sccs.setText("");
		rkckj.setText("");
		ckckj.setText("");
		ckckj2.setText("");
		dw2.setText("");
		bignum.setText("");
		bz.setText("");
		res1.setText("");
		res2.setText("");
		res3.setText("");
		lb.setText("未选择");
		Img_chose.imgpath="";
		imgtext.setText("无");
		lbid = "-1";
		index = "";
	}

    /**
     * Deletes the file at the given path if it exists.
     */
    public void delFile(String path){
		File file=new File(path);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Renames each listed image to the new code and keeps its number suffix, i.e. the text after
	 * the last "_". "A1_0.jpg\tA1_2.jpg" with code "B2" becomes "B2_0.jpg\tB2_2.jpg".
	 */
	private String replace_imgpath(String str,String new_bm){
		String s2="";
    	if (!str.equals("")) {
    		String[] aa=str.split("\t");
			for (int i = 0; i < aa.length; i++) {
				String[] a2=aa[i].split("_");
				File file=new File(spath+aa[i]);
				File new_file=new File(spath+new_bm+"_"+a2[a2.length-1]);
				// The new name is added to the result whether or not a file was found or renamed.
				if (file!=null&&file.exists()) {
					file.renameTo(new_file);
				}
				aa[i]=new_bm+"_"+a2[a2.length-1];
				if (s2.equals("")) {
					s2=aa[i];
				}
				else {
					s2+="\t"+aa[i];
				}
			}
			return s2;
		} else {
			return "";
		}
	}
}
