/*
 * Screen for entering one goods line of a stock-in or stock-out document, or for editing a line of
 * the last saved document, with the mode taken from the static Add_DJ.op_type. In modes 0 and 1 a
 * saved line becomes a map in the shared Add_DJ.ls list. In modes 2 and 3 the changed quantity
 * goes straight to the database through DataBaseOperateMethod, which updates the stock level, the
 * detail row and the document summary. The goods are named by the static id, which other screens
 * set or which a scanned barcode passed as the "bar" extra resolves, and setView fills the form
 * from that goods row. Two text watchers and the unit checkbox keep quantity, converted quantity,
 * unit price and total in step, and the watch field records which input was touched last so that a
 * price edit and a total edit don't overwrite each other.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.BarMatchHelper;
import com.drareno.ckol.helper.CheckEditWatcher;
import com.drareno.ckol.helper.DecimalsHelper;
import com.drareno.ckol.helper.ImageHelper;
import com.drareno.ckol.helper.NumberWatcher;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Ruku_op extends Activity implements View.OnClickListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener{
	TextView ckckj2, dw2, warn,bignum;
	Button dec2, plus2, dec, plus, close, scan, lx, more;
	ImageButton back, save;
	LinearLayout lxlayout, bmlayout, mclayout, morelayout,imglayout;
	ImageView img1, img2, img3;
	ScrollView scroll;
	EditText rk, num, dj, zj;
	TextView num2, ckckj, tm, bm, name, gg, lb, kc, dw, sx, xx, kcje, sccs ,res1,res2,res3,
	rkckj, bz, title, res1_text,res2_text,res3_text,rk_text,tdw;
	Button ok;
	DataBaseMethod dm;
	/**
	 * Only init_mod sets these. currkc is the stock stored in the database, msl is the line's
	 * saved quantity, je is its saved total, azkc is the stock before the line, and before_je is
	 * the stored stock amount. The save cases for modes 2 and 3 compute with them.
	 */
	float currkc, je, msl, before_je,azkc;
	TextView zs;
	/**
	 * Result of Gethp for the current goods; setView and the save branch for mode 1 read only row
	 * 0.
	 */
	List<Map<String, Object>> ls;
	List<Map<String, Object>> ls1;
	/**
	 * Tracks whether the extra-details section is open; the more button flips it.
	 */
	boolean mo = false;
	/**
	 * Static, so it outlives this screen and is visible to the screens that start it. An empty
	 * value means no goods is chosen. It is reset to "" on every exit and after each added line,
	 * so the next opening starts blank.
	 */
	public static String id = "";
	private CheckBox ck;
	SharedPreferences bp;
	/**
	 * Read from the "config" preferences in onCreate; it chooses the matching barcode query over
	 * the exact one in init.
	 */
	boolean ismatch;
	private String bar;
	CheckEditWatcher cked = new CheckEditWatcher();
	NumberWatcher numberWatcher = new NumberWatcher();
	/**
	 * Index in Add_DJ.ls of an existing line for the same goods, or -1 for a new line. Save then
	 * updates that entry instead of adding another, and leaving with an empty quantity removes it.
	 */
	int position = -1;
	/**
	 * Shared by every thumbnail; setRotate replaces the previous rotation each time, so no earlier
	 * angle carries over.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Tab-separated photo file names relative to spath, for example "A01_0.jpg\tA01_2.jpg"; it is
	 * handed to ImgSwitch when a thumbnail is tapped.
	 */
	private String imgpath = "";
	/**
	 * Columns fetched for the goods; setView reads each one by this exact name.
	 */
	String[] hpColumns = { "hpmc", "hpbm", "hptm", "ggxh", "CurrKC", "jldw", "hpsx",
			"hpxx", "sccs", "bz", "rkckj", "ckckj", "ckckj2", "jldw2",
			"bignum", "res1", "res2", "res3", "lbs", "kcje", "imgpath" };
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	BarMatchHelper barhelper = new BarMatchHelper(this);
	DecimalsHelper decimals = new DecimalsHelper();
	DataBaseCheckMethod dm_ck= new DataBaseCheckMethod(Ruku_op.this);
	/**最后按下的输入框：0为数量或复选框，1为单价，2为总价*/
	private int watch = 0;
	/**
	 * Folder holding the goods photos, named <hpbm>_<0..2>.jpg.
	 */
	String spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drareno/img/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruku_op);
		initControl();
		// Preferences must be read before init, because init uses ismatch for the barcode lookup.
		bp = getSharedPreferences("config", MODE_PRIVATE);
		ismatch = bp.getBoolean("ismatch", false);
		// Edit modes hide the scan button, because the goods of an existing line can't change;
		// init_mod then loads the line from intent extras instead of from a scan.
		if (Add_DJ.op_type > 1) {
			scan.setVisibility(View.GONE);
			init_mod();
		} else {
			init();
		}
	}

	/**
	 * Binds every view, wires the listeners and sets the mode-specific labels; onCreate calls it
	 * before any data is loaded.
	 */
	public void initControl() {
		lx = (Button) findViewById(R.id.lx);
		back = (ImageButton) findViewById(R.id.back);
		save = (ImageButton) findViewById(R.id.save);
		plus = (Button) findViewById(R.id.plus);
		dec = (Button) findViewById(R.id.dec);
		plus2 = (Button) findViewById(R.id.plus2);
		dec2 = (Button) findViewById(R.id.dec2);
		ok = (Button) findViewById(R.id.ok);
		scan = (Button) findViewById(R.id.scan);
		close = (Button) findViewById(R.id.close);
		more = (Button) findViewById(R.id.more);
		scroll = (ScrollView) findViewById(R.id.addscoll);
		lxlayout = (LinearLayout) findViewById(R.id.lxlayout);
		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		bmlayout = (LinearLayout) findViewById(R.id.bmlayout);
		mclayout = (LinearLayout) findViewById(R.id.mclayout);
		imglayout = (LinearLayout) findViewById(R.id.imglayout);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		tm = (TextView) findViewById(R.id.tm);
		rk = (EditText) findViewById(R.id.rk);
		num = (EditText) findViewById(R.id.num);
		dj = (EditText) findViewById(R.id.dj);
		res1_text=(TextView)findViewById(R.id.res1_text);
		res2_text=(TextView)findViewById(R.id.res2_text);
		res3_text=(TextView)findViewById(R.id.res3_text);
		rk_text=(TextView)findViewById(R.id.rk_text);
		zj = (EditText) findViewById(R.id.zj);
		zs = (TextView) findViewById(R.id.zs);
		bm = (TextView) findViewById(R.id.bm);
		name = (TextView) findViewById(R.id.mc);
		gg = (TextView) findViewById(R.id.gg);
		lb = (TextView) findViewById(R.id.lb);
		kc = (TextView) findViewById(R.id.kc);
		dw = (TextView) findViewById(R.id.dw);
		sx = (TextView) findViewById(R.id.sx);
		xx = (TextView) findViewById(R.id.xx);
		kcje = (TextView) findViewById(R.id.kcje);
		sccs = (TextView) findViewById(R.id.sccs);
		rkckj = (TextView) findViewById(R.id.rkckj);
		ckckj = (TextView) findViewById(R.id.ckckj);
		ckckj2 = (TextView) findViewById(R.id.ckckj2);
		dw2 = (TextView) findViewById(R.id.dw2);
		bignum=(TextView)findViewById( R.id.bignum);
		bz = (TextView) findViewById(R.id.bz);
		title = (TextView) findViewById(R.id.title);
		res1=(TextView)findViewById( R.id.res1);
		res2=(TextView)findViewById( R.id.res2);
		res3=(TextView)findViewById(R.id.res3);
		num2=(TextView)findViewById(R.id.num2);
		tdw=(TextView)findViewById( R.id.tdw);
		ck=(CheckBox)findViewById(R.id.ck);
		
		// The photo strip stays hidden until setView finds at least one photo file.
		imglayout.setVisibility(View.GONE);
		lx.setOnClickListener(this);
		tm.setOnClickListener(this);
		close.setOnClickListener(this);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
		scan.setOnClickListener(this);
		ok.setOnClickListener(this);
		save.setOnClickListener(this);
		plus.setOnClickListener(this);
		dec.setOnClickListener(this);
		plus2.setOnClickListener(this);
		dec2.setOnClickListener(this);
		bmlayout.setOnClickListener(this);
		mclayout.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		// Quantity and unit price both feed zjWatcher, which recomputes the total. The total feeds
		// djWatcher, which recomputes the unit price. The touch listeners set watch so that only
		// the direction the user started from is applied.
		rk.addTextChangedListener(zjWatcher);
		num.addTextChangedListener(numberWatcher);
		zj.setOnTouchListener(this);
		rk.setOnTouchListener(this);
		dj.setOnTouchListener(this);
		ck.setOnTouchListener(this);
		ck.setOnCheckedChangeListener(this);
		dj.addTextChangedListener(zjWatcher);
		zj.addTextChangedListener(djWatcher);
		// Thumbnail side is a third of Login.Width less 5 pixels, for example 355 for a width of
		// 1080; setImg crops to the same size.
		int min = Login.Width / 3 - 5;
		img1.setMinimumWidth(min);
		img1.setMinimumHeight(min);
		img2.setMinimumWidth(min);
		img2.setMinimumHeight(min);
		img3.setMinimumWidth(min);
		img3.setMinimumHeight(min);

		switch (Add_DJ.op_type) {
		case 0:
			title.setText("入库");
			lx.setText("连续入库");
			rk_text.setText("入库数量");
			break;
		case 1:
			title.setText("出库");
			rk_text.setText("出库数量");
			lx.setText("连续出库");
			break;
		case 2:
			title.setText("修改入库");
			rk_text.setText("入库数量");
			lx.setText("连续入库");
			// Editing modes detach the goods rows' listeners, so the goods of a saved line can't
			// be re-picked.
			bmlayout.setOnClickListener(null);
			mclayout.setOnClickListener(null);
			break;
		case 3:
			title.setText("修改出库");
			rk_text.setText("出库数量");
			lx.setText("连续出库");
			bmlayout.setOnClickListener(null);
			mclayout.setOnClickListener(null);
			break;
		}
		
		// Gt_Res returns the custom field labels, with rows 0, 1 and 2 holding names 1 to 3. A
		// null or empty name falls back to the default "extension field N" label.
		ls1=dm_ck.Gt_Res();
		if(ls1.size()!=0){
			String str=(String)ls1.get(0).get("自定义字段1");
			if(str==null || str.equals("")){
				res1_text.setText("扩展字段1");
			}else{
				res1_text.setText((String)ls1.get(0).get("自定义字段1"));
			}
			str=(String)ls1.get(1).get("自定义字段2");
			if(str==null || str.equals("")){
				res2_text.setText("扩展字段2");
			}else{
				res2_text.setText((String)ls1.get(1).get("自定义字段2"));
			}
			str=(String)ls1.get(2).get("自定义字段3");
			if(str==null || str.equals("")){
				res3_text.setText("扩展字段3");
			}else{
				res3_text.setText((String)ls1.get(2).get("自定义字段3"));
			}
		}
	}

	/**
	 * Resolves the goods for modes 0 and 1, either from a scanned barcode or from the id set by
	 * another screen, and then fills the form.
	 */
	public void init() {
		dm = new DataBaseMethod(this);
		ls = new ArrayList<Map<String, Object>>();
		bar = getIntent().getStringExtra("bar");
		if (bar != null) {
			tm.setText(bar);
			List<Map<String, Object>> lis = new ArrayList<Map<String, Object>>();
			// With matching on, the barcode goes to Gethp_tm_match; otherwise it goes to the exact
			// Gethp_tm. The first row's id is used when several rows match.
			if (ismatch) {
				lis = dm.Gethp_tm_match(new String[] { "id", "hptm" }, bar);
			} else {
				lis = dm.Gethp_tm(new String[] { "id" }, bar);
			}
			// With no match the form is cleared and id is emptied, then the scanned code is
			// written back, because intiTextView replaces it with the scan prompt.
			if (lis.size() == 0) {
				intiTextView();
				id = "";
				tm.setText(bar);
				Toast.makeText(Ruku_op.this, "货品不存在", Toast.LENGTH_SHORT).show();
			} else {
				id = (String) lis.get(0).get("id");
			}
		}

		// If Add_DJ.ls already holds a line for this goods, its quantity is prefilled and its
		// index is kept so that save edits it rather than adding a duplicate. If several lines
		// match, the last one wins.
		if (!id.equals("")) {
			ls = dm.Gethp(hpColumns, id);
			setView();
			for (int i = 0; i < Add_DJ.ls.size(); i++) {
				if (Add_DJ.ls.get(i).get("id").equals(id)) {
					rk.setText((String) Add_DJ.ls.get(i).get("num"));
					position = i;
				}
			}
		} else {
			bm.setText("请选择");
			name.setText("请选择");
		}
	}

	/**
	 * Loads a saved line for editing. It uses the static id for the goods row and the extras num,
	 * before_num, dj, zj and bkcje for the line's old values.
	 */
	public void init_mod() {
		dm = new DataBaseMethod(this);
		ls = new ArrayList<Map<String, Object>>();
		Intent i = getIntent();
		String number = i.getStringExtra("num");
		String before_num = i.getStringExtra("before_num");
		String unit_price = i.getStringExtra("dj");
		String total_price = i.getStringExtra("zj");
		String bkcje = i.getStringExtra("bkcje");
		ls = dm.Gethp(hpColumns, id);
		setView();
		// currkc must be read right after setView, while kc still shows the database stock (or "0"
		// if that is empty), because the next lines overwrite kc with before_num.
		currkc=Float.parseFloat(kc.getText().toString());
		// Missing or empty quantities count as 0, so the parses below get a number.
		if(before_num==null || before_num.equals("")){
			before_num="0";
		}
		if(number==null || number.equals("")){
			number="0";
		}
		kc.setText(before_num);//移库前库存
		rk.setText(number);//移库数量
		azkc=Float.parseFloat(before_num);
		msl=Float.parseFloat(number);
		// If either price extra is missing, both fields are shown empty and the old total je
		// becomes 0.
		if(unit_price==null || total_price==null){
			unit_price="";
			total_price="";
		}
		if(total_price.equals("")){
			je=0;
		}else{
			je=Float.parseFloat(total_price);
		}
		
		if(bkcje==null){
			bkcje="0";
		}else if(bkcje.equals("")){
			bkcje="0";
		}
		before_je=Float.parseFloat(bkcje);
		// kcje shows the stored amount instead of the one setView computed.
		kcje.setText(bkcje);
		// dj is set before zj. Setting dj fires zjWatcher, which recomputes the total from the
		// quantity because watch is still 0, and the following zj.setText restores the stored
		// total.
		dj.setText(unit_price);
		zj.setText(total_price);
	}

	/**
	 * Copies goods row 0 into the form, computes the stock amount, collects photo files and picks
	 * the default unit price for the mode.
	 */
	public void setView() {
		String Hpsx, Hpxx, ckj, Kcje;
		// Upper and lower stock limits of null or "0" are shown blank.
		if (ls.get(0).get("hpsx") == null) {
			Hpsx = "";
		} else if (ls.get(0).get("hpsx").equals("0")) {
			Hpsx = "";
		} else {
			Hpsx = (String) ls.get(0).get("hpsx");
		}
		if (ls.get(0).get("hpxx") == null) {
			Hpxx = "";
		} else if (ls.get(0).get("hpxx").equals("0")) {
			Hpxx = "";
		} else {
			Hpxx = (String) ls.get(0).get("hpxx");
		}
		// Stock amount is stock times stock-in price, for example 4 × 2.5 gives "10.0". A stock
		// that can't be parsed leaves "0", and an empty price counts as 0.
		if (ls.get(0).get("rkckj") == null || ls.get(0).get("rkckj").equals("")) {
			ckj = "0";
		} else {
			ckj = (String) ls.get(0).get("rkckj");
		}
		Kcje = "0";
		try {
			float Kcj = Float.parseFloat(ckj);

			float Kc = Float.parseFloat((String) ls.get(0).get("CurrKC"));
			Kcje = String.valueOf(Kc * Kcj);
		} catch (Exception e) {
		}
		imgpath="";
		String bar = (String) ls.get(0).get("hpbm");
		// Checks the files hpbm_0, hpbm_1 and hpbm_2. Found names are joined by tabs in index
		// order, so with only _0 and _2 present the second thumbnail slot shows file _2.
		for (int i = 0; i < 3; i++) {
			File file = new File(spath + bar + "_" + String.valueOf(i) + ".jpg");
			if (file.exists()) {
				if (imgpath.equals("")) {
					imgpath = bar + "_" + String.valueOf(i) + ".jpg";
				} else {
					imgpath = imgpath + "\t" + bar + "_" + String.valueOf(i)
							+ ".jpg";
				}
			}
		}

		if (imgpath == null || imgpath.equals("")) {
			imglayout.setVisibility(View.GONE);
		} else {
			setImg();
		}
		tm.setText((String) ls.get(0).get("hptm"));
		bm.setText((String) ls.get(0).get("hpbm"));
		name.setText((String) ls.get(0).get("hpmc"));
		gg.setText((String) ls.get(0).get("ggxh"));
		// An empty stock is shown as "0", so later Float.parseFloat calls on kc get a number.
		if(ls.get(0).get("CurrKC").equals("")){
			kc.setText("0");
		}else{
			kc.setText((String) ls.get(0).get("CurrKC"));
		}
		dw.setText((String) ls.get(0).get("jldw"));
		lb.setText((String) ls.get(0).get("lbs"));
		sx.setText(Hpsx);
		xx.setText(Hpxx);
		kcje.setText(Kcje);
		sccs.setText((String) ls.get(0).get("sccs"));
		bz.setText((String) ls.get(0).get("bz"));
		rkckj.setText((String) ls.get(0).get("rkckj"));
		ckckj.setText((String) ls.get(0).get("ckckj"));
		ckckj2.setText((String) ls.get(0).get("ckckj2"));
		dw2.setText((String) ls.get(0).get("jldw2"));
		bignum.setText((String) ls.get(0).get("bignum"));
		res1.setText((String) ls.get(0).get("res1"));
		res2.setText((String) ls.get(0).get("res2"));
		res3.setText((String) ls.get(0).get("res3"));
		// Stock-in modes (0 and 2) default the unit price to rkckj, and stock-out modes (1 and 3)
		// default it to ckckj. Setting dj fires zjWatcher.
		switch (Add_DJ.op_type) {
		case 0:
			dj.setText((String) ls.get(0).get("rkckj"));
			break;
		case 1:
			dj.setText((String) ls.get(0).get("ckckj"));
			break;
		case 2:
			dj.setText((String) ls.get(0).get("rkckj"));
			break;
		case 3:
			dj.setText((String) ls.get(0).get("ckckj"));
			break;
		}
	}

	/**
	 * Builds square, EXIF-rotated thumbnails for up to three photos, but only when
	 * ImageHelper.Img(imgpath) lies between 1 and 3; otherwise the strip is hidden.
	 */
	public void setImg() {
		if (ImageHelper.Img(imgpath) > 0
				&& ImageHelper.Img(imgpath) < 4) {
			String[] ss = imgpath.split("\t");
			for (int i = 0; i < ss.length; i++) {
				ss[i] = spath + ss[i];
				int degree = readPictureDegree(ss[i]);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only measures the file. Its outHeight sets the sample size so
				// that the full image is never loaded.
				options.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(ss[i], options);
				if (bm == null) {
					bm = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.photo_del);
				}
				// Sample size is photo height over thumbnail side, for example 3000 / 355 gives 8.
				// Images smaller than the side give 0, which is raised to 1 so they are decoded at
				// full size.
				int be = (int) (options.outHeight / ((float) Login.Width / 3 - 5));
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
				options.inJustDecodeBounds = false;
				// The real, down-sampled decode. A file that can't be decoded shows the photo_del
				// drawable instead.
				bm = BitmapFactory.decodeFile(ss[i], options);
				if (bm == null) {
					bm = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.photo_del);
				}
				int w = bm.getWidth();
				int h = bm.getHeight();
				// Landscape: edge is half the surplus width. A small image is kept whole. A larger
				// one is cut to a centred square starting at x = edge, for example 1000×750 with
				// side 355 gives edge 125 and a 355×355 crop from (125, 0). The matrix rotates the
				// result by the EXIF angle.
				if (w > h) {
					int edge = (w - h) / 2;
					matrix.setRotate(degree);
					if (h <= Login.Width / 3 - 5 + edge) {
						if (w <= Login.Width / 3 - 5 + edge) {
							bm = Bitmap
									.createBitmap(bm, 0, 0, w, h, matrix, true);
						} else {
							bm = Bitmap.createBitmap(bm, edge, 0, Login.Width
									/ 3 - 5, h, matrix, true);
						}
					} else {
						bm = Bitmap.createBitmap(bm, edge, 0, Login.Width / 3
								- 5, Login.Width / 3 - 5, matrix, true);
					}
				} else {
					// Portrait mirror of the branch above, cropping from y = edge.
					int edge = (h - w) / 2;
					matrix.setRotate(degree);
					if (w <= Login.Width / 3 - 5 + edge) {
						if (h <= Login.Width / 3 - 5 + edge) {
							bm = Bitmap
									.createBitmap(bm, 0, 0, w, h, matrix, true);
						} else {
							bm = Bitmap.createBitmap(bm, 0, edge, w, Login.Width
									/ 3 - 5, matrix, true);
						}
					} else {
						bm = Bitmap.createBitmap(bm, 0, edge, Login.Width / 3
								- 5, Login.Width / 3 - 5, matrix, true);
					}
				}
				// Slot i receives the i-th found file and is made visible.
				if (i == 0) {
					img1.setVisibility(View.VISIBLE);
					img1.setImageBitmap(bm);
				}
				if (i == 1) {
					img2.setVisibility(View.VISIBLE);
					img2.setImageBitmap(bm);
				}
				if (i == 2) {
					img3.setVisibility(View.VISIBLE);
					img3.setImageBitmap(bm);
				}
			}
			imglayout.setVisibility(View.VISIBLE);
		} else {
			imglayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, and any read
	 * error, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	public void onClick(View v) {
		List<Map<String, Object>> lss = new ArrayList<Map<String, Object>>();
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.back:
			// With an empty quantity the screen closes at once. In modes 0 and 1 an existing line
			// for this goods is also dropped from Add_DJ.ls and "save"=1 is passed back. A
			// non-empty quantity asks first; confirming leaves the list untouched.
			if ( rk.getText().toString().equals("")) {
				if (Add_DJ.op_type > 1) {
					i.setClass(Ruku_op.this, DJ_last.class);
				} else {
					if(position!=-1){
						Add_DJ.ls.remove(position);
					}
					i.putExtra("save", 1);
					i.setClass(Ruku_op.this, Add_DJ.class);
				}
				id = "";
				startActivity(i);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Ruku_op.this);
				builder.setTitle("提示");
				builder.setMessage("明细未保存,数据会丢失，是否仍要退出？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Add_DJ.op_type > 1) {
							i.setClass(Ruku_op.this, DJ_last.class);
						} else {
							i.setClass(Ruku_op.this, Add_DJ.class);
						}
						id = "";
						startActivity(i);
						finish();
					}
				});
				builder.create().show();
			}
			break;

		// Both goods rows open the HP_chose picker with its op_type set to 0, and this screen
		// closes.
		case R.id.bmlayout:
			i.setClass(Ruku_op.this, HP_chose.class);
			HP_chose.op_type = 0;
			startActivity(i);
			finish();
			break;
		case R.id.mclayout:
			i.setClass(Ruku_op.this, HP_chose.class);
			HP_chose.op_type = 0;
			startActivity(i);
			finish();
			break;
		case R.id.ok:
			// Continuous entry adds the step in num to the quantity and mirrors the sum in zs, for
			// example 2 + 3 gives "5" and 2.5 + 1 gives "3.5". Locale.US keeps '.' as the decimal
			// mark so Float.parseFloat can read the formatted text back.
			if (!num.getText().toString().equals("")) {
					float z = 0;
					if (!rk.getText().toString().equals("")) {
						z = Float.parseFloat(rk.getText().toString());
					}
					float n = Float.parseFloat(num.getText().toString());
					z = z + n;
					if (Math.round(z) - z == 0) {
						zs.setText(String.valueOf((int) z));
						rk.setText(String.valueOf((int) z));
					} else {
						DecimalFormat df = new DecimalFormat("########.0000", DecimalFormatSymbols.getInstance(Locale.US));
						z = Float.parseFloat(df.format(z));
						zs.setText(String.valueOf(z));
						rk.setText(String.valueOf(z));
					}
				
			}
			break;

		// Tapping the barcode also opens the scanner, with "from"=2, and this screen closes.
		case R.id.scan:
		case R.id.tm:
			i.setClass(Ruku_op.this, CaptureActivity.class);
			i.putExtra("from", 2);
			startActivity(i);
			finish();
			break;
		case R.id.more:
			if (!mo) {
				morelayout.setVisibility(View.VISIBLE);
				mo = true;
			} else {
				morelayout.setVisibility(View.GONE);
				mo = false;
			}
			// The scroll is posted so that it runs after the new layout, bringing the newly shown
			// section into view.
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			break;

		case R.id.save:
			// With the unit box ticked, the stored quantity is num2, the entry converted into unit
			// dw; otherwise it is the typed quantity.
			String sl;
			if(ck.isChecked()){
				sl=num2.getText().toString();
			}else{
				sl=rk.getText().toString();
			}
			switch (Add_DJ.op_type) {
			// New stock-in line: needs a goods and a quantity. An existing line only gets its num
			// replaced; a new one records quantity, stock and amount before, unit price and total.
			// The form and id are then cleared for the next item.
			case 0:
				if ((id != null) && !id.equals("")) {
					if (!rk.getText().toString().equals("")) {
						if (position != -1) {
							Add_DJ.ls.get(position).put("num",sl);
							position = -1;
							Toast.makeText(Ruku_op.this, "修改成功",Toast.LENGTH_SHORT).show();
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("num", sl);
							map.put("before_num",kc.getText().toString());
							map.put("before_je", kcje.getText().toString());
							map.put("dj", dj.getText().toString());
							map.put("zj", zj.getText().toString());
							Add_DJ.ls.add(map);
						}
						intiTextView();
						id = "";
						Toast.makeText(Ruku_op.this, "添加成功",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Ruku_op.this, "请输入数量",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Ruku_op.this, "请先选择货品",Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// Stock-out also requires the quantity to be no greater than the shown stock, for
				// example stock 5 with quantity 6 is refused. before_num here comes from the
				// database row, not from kc.
				if ((id != null) && !id.equals("")) {
					if (!rk.getText().toString().equals("")&& !kc.getText().toString().equals("")) {
						if (Float.parseFloat(sl) <= Float.parseFloat(kc.getText().toString())) {
							if (position != -1) {
								Add_DJ.ls.get(position).put("num",sl);
								position = -1;
								Toast.makeText(Ruku_op.this, "修改成功",Toast.LENGTH_SHORT).show();
							} else {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("num", sl);
								map.put("before_num", (String) ls.get(0).get("CurrKC"));
								map.put("before_je", kcje.getText().toString());
								map.put("dj", dj.getText().toString());
								map.put("zj", zj.getText().toString());
								Add_DJ.ls.add(map);
							}
							intiTextView();
							id = "";
							Toast.makeText(Ruku_op.this, "添加成功",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Ruku_op.this, "库存数不足",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(Ruku_op.this, "请输入数量", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Ruku_op.this, "请先选择货品", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Takes the id and summary of the last document fetched with type "1", so the line
				// being edited belongs to that document.
				lss = dm_op.Gt_movem_last(new String[] { "hpm_id", "hpDetails" },"1");
				String detail = (String) lss.get(0).get("hpDetails");
				String djid = (String) lss.get(0).get("hpm_id");
				if (sl.equals("")) {		
					Toast.makeText(Ruku_op.this, "请输入数量", Toast.LENGTH_SHORT).show();	
					} else {
					// Editing a stock-in moves stock by the new quantity minus the old one, and
					// the result must not go negative. For example, with current 10, old 8 and new
					// 3, stock becomes 5; with current 6, a new quantity of 1 would give -1 and is
					// refused.
					if (currkc - msl
							+ Float.parseFloat(sl) >= 0) {
						if (sl.equals("")) {
							Toast.makeText(Ruku_op.this, "请输入数量", Toast.LENGTH_SHORT).show();
						} else {
							String new_zj = zj.getText().toString();
							String new_dj = dj.getText().toString();
							if(new_zj.equals("")){
								new_zj="0";
							}
							// Writes the new stock, then the detail row, then shrinks the summary
							// by old minus new. For example, old 8 at total 40 changed to 3 at
							// total 15 lowers the summary quantity by 5 and the summary total by
							// 25.
							dm_op.Update_HPKC(id, String.valueOf(currkc - msl + Float.parseFloat(sl)));
							dm_op.Update_MoveD(sl, djid, id, new_dj, zj.getText().toString());
							update_detail(detail, djid, msl- Float.parseFloat(sl),je - Float.parseFloat(new_zj));
							Toast.makeText(Ruku_op.this, "修改成功", Toast.LENGTH_SHORT).show();
							i.setClass(Ruku_op.this, DJ_last.class);
							id = "";
							startActivity(i);
							finish();
						}
					} else {
						Toast.makeText(Ruku_op.this, "库存不足，请先修改出库单据", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				// Stock-out edit against the last document of type "2". The new quantity may not
				// exceed azkc, the stock before this line.
				lss = dm_op.Gt_movem_last(new String[] { "hpm_id", "hpDetails" },
						"2");
				String detail2 = (String) lss.get(0).get("hpDetails");
				String djid2 = (String) lss.get(0).get("hpm_id");
				if (sl.equals("")) {
					Toast.makeText(Ruku_op.this, "请输入数量",Toast.LENGTH_SHORT).show();
				} else {
						if (azkc>= Float.parseFloat(sl)) {
							String new_zj = zj.getText().toString();
							String new_dj = dj.getText().toString();
							if (new_zj.equals(""))
								new_zj = "0";
							// Stock gives back the old quantity and takes the new one, for example
							// current 4, old 6 and new 9 gives 1.
							dm_op.Update_HPKC(id, String.valueOf(currkc + msl- Float.parseFloat(sl)));
							dm_op.Update_MoveD(sl, djid2,id, new_dj, zj.getText().toString());
							update_detail(detail2, djid2, msl- Float.parseFloat(sl), je - Float.parseFloat(new_zj));
							Toast.makeText(Ruku_op.this, "修改成功",Toast.LENGTH_SHORT).show();
							i.setClass(Ruku_op.this, DJ_last.class);
							id = "";
							startActivity(i);
							finish();
						} else {
							Toast.makeText(Ruku_op.this, "出库前库存不足，请确认数量",Toast.LENGTH_SHORT).show();
						}				
				}
				break;
			}
			break;
		case R.id.plus2:
			// Empty becomes 1. Whole numbers stay in integer form, for example "3" becomes "4"
			// rather than "4.0". Negative values are left unchanged.
			if (rk.getText().toString().equals("")) {
				rk.setText("1");
			} else {
				float f = Float.parseFloat(rk.getText().toString());
				if (f >= 0) {
					if (Math.round(f) - f == 0) {
						rk.setText(String.valueOf((int) f + 1));
					} else {
						rk.setText(String.valueOf(f + 1));
					}
				}
			}
			break;
		case R.id.dec2:
			if (rk.getText().toString().equals("")) {
				rk.setText("1");
			} else {
				float f = Float.parseFloat(rk.getText().toString());
				// Only values above 1 are lowered, so 1 or less stays as it is.
				if (f > 1) {
					if (Math.round(f) - f == 0) {
						rk.setText(String.valueOf((int) f - 1));
					} else {
						rk.setText(String.valueOf(f - 1));	
					}
				}
			}
			break;
		case R.id.plus:
			// Resets watch to 0, so the next total recompute follows quantity and price.
			watch=0;
			if (num.getText().toString().equals("")) {
				num.setText("1");
			} else {
				float f = Float.parseFloat(num.getText().toString());
				if (Math.round(f) - f == 0) {
					num.setText(String.valueOf((int) f + 1));
				} else {
					num.setText(String.valueOf(f + 1));
				}
			}
			break;

		case R.id.dec:
			watch=0;
			if (num.getText().toString().equals("")) {
				num.setText("1");
			} else {
				float f = Float.parseFloat(num.getText().toString());
				// Only values above zero are lowered.
				if (f > 0) {
					if (Math.round(f) - f == 0) {
						num.setText(String.valueOf((int) f - 1));
					} else {
						num.setText(String.valueOf(f - 1));
					}
				}
			}
			break;

		case R.id.lx:
			lxlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.close:
			lxlayout.setVisibility(View.GONE);
			// Closing the continuous panel clears its running sum.
			zs.setText("");
			break;
			
		case R.id.img1:
			// Opens the photo viewer at this slot, passing the shared imgpath and from=2 through
			// its static fields, and this screen closes.
			ImgSwitch.position = 0;
			ImgSwitch.imgpath=imgpath;
			i.setClass(Ruku_op.this, ImgSwitch.class);
			ImgSwitch.from=2;
			startActivity(i);
			finish();
			break;
		case R.id.img2:
			ImgSwitch.position = 1;
			i.setClass(Ruku_op.this, ImgSwitch.class);
			ImgSwitch.from=2;
			ImgSwitch.imgpath=imgpath;
			startActivity(i);
			finish();
			break;
		case R.id.img3:
			ImgSwitch.position = 2;
			ImgSwitch.from=2;
			ImgSwitch.imgpath=imgpath;
			i.setClass(Ruku_op.this, ImgSwitch.class);
			startActivity(i);
			finish();
			break;
		}
	}

	/**
	 * Rebuilds a document summary stored as fields separated by "A"; it needs at least three
	 * fields, and only the first three are written back. Field 1 drops by msl_drop and field 2 by
	 * zj_drop. For example, "xA10A50" with 2 and 10 becomes "xA8A40".
	 */
	public void update_detail(String details, String ID, float msl_drop,float zj_drop) {
		String[] ss = details.split("A");
		float f1 = Float.parseFloat(ss[1]) - msl_drop;
		float f2 = Float.parseFloat(ss[2]) - zj_drop;
		// Whole results are written without a decimal, for example 8.0 becomes "8".
		if (Math.round(f1) - f1 == 0) {
			ss[1] = String.valueOf((int) f1);
		} else {
			ss[1] = String.valueOf(f1);
		}
		if (Math.round(f2) - f2 == 0) {
			ss[2] = String.valueOf((int) f2);
		} else {
			ss[2] = String.valueOf(f2);
		}
		String new_detail = ss[0] + "A" + ss[1] + "A" + ss[2];
		// The rebuilt summary replaces the stored one for document ID.
		dm_op.Update_MoveM(new_detail, ID);
	}

	/**
	 * Returns the form to its empty state. The setText calls on rk, dj and zj fire the watchers,
	 * which then clear the dependent fields.
	 */
	public void intiTextView() {
		tm.setText("点击扫描");
		bm.setText("请选择");
		name.setText("请选择");
		gg.setText("");
		dw.setText("");
		sx.setText("");
		xx.setText("");
		sccs.setText("");
		rkckj.setText("");
		ckckj.setText("");
		dj.setText("");
		zj.setText("");
		ckckj2.setText("");
		dw2.setText("");
		bignum.setText("");
		bz.setText("");
		res1.setText("");
		res2.setText("");
		res3.setText("");
		lb.setText("");
		rk.setText("");
		kc.setText("");
		kcje.setText("0");
		imglayout.setVisibility(View.GONE);
		imgpath="";
	}

	/**
	 * The hardware Back key follows the same rules as the back button and is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			if ( rk.getText().toString().equals("")) {
				if (Add_DJ.op_type > 1) {
					i.setClass(Ruku_op.this, DJ_last.class);
				} else {
					if(position!=-1){
						Add_DJ.ls.remove(position);
					}
					i.putExtra("save", 1);
					i.setClass(Ruku_op.this, Add_DJ.class);
				}
				id = "";
				startActivity(i);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Ruku_op.this);
				builder.setTitle("提示");
				builder.setMessage("数据未保存,数据会丢失，是否仍要退出？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Add_DJ.op_type > 1) {
							i.setClass(Ruku_op.this, DJ_last.class);
						} else {
							i.setClass(Ruku_op.this, Add_DJ.class);
						}
						id = "";
						startActivity(i);
						finish();
					}
				});
				builder.create().show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs whenever quantity or unit price changes. It refreshes the converted quantity num2 and
	 * its unit label, and, unless the total was the last input touched, recomputes the total.
	 */
	TextWatcher zjWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String bgn=bignum.getText().toString();
			String n=rk.getText().toString();
			String sl;
			// Conversion needs a ratio, both units and a quantity. Ticked means the entry is in
			// unit dw2 and is multiplied, for example 2 × 12 gives 24 in dw. Unticked divides to 4
			// places, for example 30 / 12 gives 2.5 in dw2. sl is the quantity priced: the
			// converted one when ticked.
			if (!(bgn.equals("")||dw2.getText().toString().equals("")|| dw.getText().toString().equals("")|| n.equals(""))) {
				BigDecimal b1 = new BigDecimal(bgn);
				BigDecimal b2 = new BigDecimal(n);
				String n2;
				if(ck.isChecked()){
					n2=decimals.Transfloat(b2.multiply(b1).floatValue());
					sl=n2;
					tdw.setText(dw.getText().toString());				
				}else{
					sl=n;
					tdw.setText(dw2.getText().toString());
					n2=decimals.Transfloat(b2.divide(b1,4,RoundingMode.HALF_UP).floatValue());
				}
				num2.setText(n2);				
			}else{
				sl=n;
				num2.setText("");
				tdw.setText("");
			}
			// The total is price times sl, for example 2.5 × 24 gives 60. It is skipped when watch
			// is 2, because then the user is typing the total and djWatcher owns the price.
			if (watch==1) {
				String price = dj.getText().toString();
				if (!price.equals("")) {
					if (rk.getText().toString().equals("")) {
						zj.setText("");
					} else {
						BigDecimal b1 = new BigDecimal(price);
						BigDecimal b2 = new BigDecimal(sl);
						zj.setText(Transfloat(b1.multiply(b2).floatValue()));
					}
				} else {
					zj.setText("");
				}
			}else if(watch==0){
				String price = dj.getText().toString();
				if (!price.equals("")) {
					if (rk.getText().toString().equals("") ) {
						zj.setText("");
					} else {
						BigDecimal b1 = new BigDecimal(price);
						BigDecimal b2 = new BigDecimal(sl);
						zj.setText(Transfloat(b1.multiply(b2).floatValue()));
					}
				} else {
					zj.setText("");
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Allows at most four digits after the point by removing the last character, for
			// example "1.23456" becomes "1.2345".
			int l = s.length() - 1;
			int position = s.toString().indexOf(".");
			if (l - position > 4&& position != -1) {
				s.delete(l, l + 1);
			}
		}
	};

	

	/**
	 * Whole values lose the decimal part. Others are rounded to 4 places and re-parsed as a float,
	 * for example 2.333333 gives "2.3333".
	 */
	public String Transfloat(float f) {
		String s = null;
		if (Math.round(f) - f == 0) {
			s = String.valueOf((int) f);
		} else {
			DecimalFormat df = new DecimalFormat("########.0000", DecimalFormatSymbols.getInstance(Locale.US));
			s = String.valueOf(Float.parseFloat(df.format(f)));
		}
		return s;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int act = event.getAction();
		// Returning false keeps normal focus and checkbox handling.
		if (act == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.dj:
				watch = 1;
				break;
			case R.id.zj:
				watch = 2;
				break;
			case R.id.rk:
				watch = 0;
				break;
			case R.id.ck:
				watch = 0;
				break;
			}
		}
		return false;
	}


	/**
	 * Runs when the total changes. When watch is 2 it derives the unit price as total over
	 * quantity, rounded HALF_UP to 4 places, for example 60 / 24 gives 2.5. With the unit box
	 * ticked the quantity is num2.
	 */
	TextWatcher djWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String bgn=bignum.getText().toString();
			String n=rk.getText().toString();//输入实际出库数为n
			String sl;
			if (!(bgn.equals("")||dw2.getText().toString().equals("")|| dw.getText().toString().equals("")|| n.equals(""))) {
				if(ck.isChecked()){
					sl=num2.getText().toString();			
				}else{
					sl=n;			
				}
			}else{
				sl=n;
			}
			if (watch==2) {
				String price = zj.getText().toString();
				if (!price.equals("")) {
					// No quantity (empty or 0) gives no unit price.
					if (rk.getText().toString().equals("") || new BigDecimal(sl).signum() == 0) {
						dj.setText("");
					} else {
						BigDecimal b1 = new BigDecimal(price);
						BigDecimal b2 = new BigDecimal(sl);
						dj.setText(Transfloat(b1.divide(b2,4,RoundingMode.HALF_UP).floatValue()));
					}
				}
			} 
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Applies the same four-decimal limit to the total field.
			int l = s.length() - 1;
			int position = s.toString().indexOf(".");
			if (l - position > 4&& position != -1) {
				s.delete(l, l + 1);
			}
		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String bgn=bignum.getText().toString();
		String n=rk.getText().toString();
		String sl;
		if(bgn.equals("")){
			Toast.makeText(this, "无换算比例，请确认", Toast.LENGTH_SHORT).show();
			ck.setChecked(false);
		}else if(dw2.getText().toString().equals("")){
			Toast.makeText(this, "无换算单位，请确认", Toast.LENGTH_SHORT).show();
			ck.setChecked(false);
		}else if(dw.getText().toString().equals("")){
			Toast.makeText(this, "无计量单位，请确认", Toast.LENGTH_SHORT).show();
			ck.setChecked(false);
		}else {
			// With no quantity only the unit label changes.
			if (n.equals("")) {
				if(isChecked){//单位1
					tdw.setText(dw.getText().toString());				
				}else{//单位2
					tdw.setText(dw2.getText().toString());
				}
			} else {// 数量不为空
				BigDecimal b1 = new BigDecimal(bgn);
				BigDecimal b2 = new BigDecimal(n);
				String price = dj.getText().toString();
				String n2;
				// Ticked: quantity 2 with ratio 12 shows 24 and prices 24 units. Unticked: it
				// shows 2 / 12 = 0.1667 and prices the typed 2. The total is refreshed only when a
				// unit price is present.
				if(isChecked){//单位1
					tdw.setText(dw.getText().toString());
					n2=decimals.Transfloat(b2.multiply(b1).floatValue());
					sl=n2;
				}else{//单位2
					tdw.setText(dw2.getText().toString());
					n2=decimals.Transfloat(b2.divide(b1,4,RoundingMode.HALF_UP).floatValue());
					sl=n;
				}
				if (!price.equals("")) {
					BigDecimal b3 = new BigDecimal(price);
					// dj不为空
					BigDecimal b4 = new BigDecimal(sl);
					zj.setText(Transfloat(b3.multiply(b4).floatValue()));
				} 
				num2.setText(n2);
			}
		}
	}

}
