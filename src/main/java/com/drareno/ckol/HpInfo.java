/*
 * Shows one stored item's details. onCreate reads the launch extras unless the "no" extra is true.
 * It then loads the record through DataBaseMethod.Gethp, using the column keys in str. setTextView
 * fills the labels, derives the stock value and the second-unit quantity, and collects up to three
 * matching .jpg files under spath. setImg then turns those files into rotated, cropped thumbnails.
 * The back, image, edit and moved-list controls each start another activity and finish this one.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseMethod;
import com.drareno.ckol.helper.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public class HpInfo extends Activity implements View.OnClickListener {
	TextView tm, bm, name, gg, lb, kc, dw, sx, xx, sccs, kcje, rkckj, ckckj,
			ckckj2, dw2, kc2, bz;
	TextView res1, res2, res3, res1_text, res2_text, res3_text;
	DataBaseMethod dm;
	ImageButton mod, back;
	boolean mo = false;
	/**
	 * Keeps the "list" extra so it can be handed back to HpInfo_List; being static, it survives a
	 * relaunch that carries the "no" extra.
	 */
	private static int op;
	Button more, moved_hp;
	LinearLayout morelayout, imglayout;
	ScrollView scroll;
	/**
	 * Static, so an instance started with the "no" extra reuses the values from the last normal
	 * launch instead of reading new extras.
	 */
	public static String lbs = "", index = "", id = "";
	ImageView img1, img2, img3;
	List<Map<String, Object>> ls, ls1;
	/**
	 * Column keys handed to Gethp; setTextView reads the returned map with these same keys, so a
	 * key added here only shows if it is also read there.
	 */
	String str[] = { "hpmc", "hpbm", "hptm", "ggxh", "CurrKC", "jldw", "hpsx",
			"hpxx", "sccs", "bz", "rkckj", "ckckj", "ckckj2", "jldw2",
			"bignum", "res1", "res2", "res3", "lbs", "kcje", "imgpath" };

	/**
	 * Shared by every thumbnail; setRotate replaces the previous rotation rather than adding to
	 * it, so reuse across images is harmless.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Tab-separated bare file names, without spath. Built in setTextView and read by setImg and
	 * ImgSwitch.
	 */
	private String imgpath = "";
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);
	String spath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/drareno/img/";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hpinfo);
		Intent in = getIntent();
		// When "no" is true, the static id, op, index and lbs from an earlier launch are used
		// unchanged.
		if (!in.getBooleanExtra("no", false)) {
			id = in.getStringExtra("id");
			op = in.getIntExtra("list", 0);
			index = in.getStringExtra("index");
			lbs = in.getStringExtra("lbs");
		}
		// Must run before setTextView, which writes into the views bound here.
		initControl();
		dm = new DataBaseMethod(this);
		// Every read in setTextView uses row 0, so an empty result would throw
		// IndexOutOfBoundsException.
		ls = dm.Gethp(str, id);

		setTextView();
	}

	public void initControl() {
		mod = (ImageButton) findViewById(R.id.mod);
		back = (ImageButton) findViewById(R.id.back);
		more = (Button) findViewById(R.id.more);
		moved_hp = (Button) findViewById(R.id.look_moved);
		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		imglayout = (LinearLayout) findViewById(R.id.imglayout);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		scroll = (ScrollView) findViewById(R.id.addscoll);

		res1_text = (TextView) findViewById(R.id.res1_text);
		res2_text = (TextView) findViewById(R.id.res2_text);
		res3_text = (TextView) findViewById(R.id.res3_text);

		tm = (TextView) findViewById(R.id.tm);
		bm = (TextView) findViewById(R.id.bm);
		name = (TextView) findViewById(R.id.name);
		gg = (TextView) findViewById(R.id.gg);
		lb = (TextView) findViewById(R.id.lb);
		kc = (TextView) findViewById(R.id.kc);
		dw = (TextView) findViewById(R.id.dw);
		sx = (TextView) findViewById(R.id.sx);
		xx = (TextView) findViewById(R.id.xx);
		sccs = (TextView) findViewById(R.id.sccs);
		kcje = (TextView) findViewById(R.id.kcje);
		rkckj = (TextView) findViewById(R.id.rkckj);
		ckckj = (TextView) findViewById(R.id.ckckj);
		ckckj2 = (TextView) findViewById(R.id.ckckj2);
		dw2 = (TextView) findViewById(R.id.dw2);
		kc2 = (TextView) findViewById(R.id.kc2);
		bz = (TextView) findViewById(R.id.bz);
		res1 = (TextView) findViewById(R.id.res1);
		res2 = (TextView) findViewById(R.id.res2);
		res3 = (TextView) findViewById(R.id.res3);
		// Hidden until setImg finds at least one picture to show.
		imglayout.setVisibility(View.GONE);

		back.setOnClickListener(this);
		more.setOnClickListener(this);
		mod.setOnClickListener(this);
		moved_hp.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		// Thumbnail side is a third of Login.Width less 5 px; for example, a width of 720 gives
		// 235.
		int box = Login.Width / 3 - 5;
		img1.setMinimumWidth(box);
		img1.setMinimumHeight(box);
		img2.setMinimumWidth(box);
		img2.setMinimumHeight(box);
		img3.setMinimumWidth(box);
		img3.setMinimumHeight(box);

		ls1 = dm_ck.Gt_Res();
		// Rows 0, 1 and 2 each carry the caption for one extension field under their own key; a
		// null or empty caption falls back to the built-in default label.
		if (ls1.size() != 0) {
			String caption1 = (String) ls1.get(0)
					.get("\u81ea\u5b9a\u4e49\u5b57\u6bb51");
			if (caption1 != null && !caption1.equals(""))
				res1_text.setText((String) ls1.get(0)
						.get("\u81ea\u5b9a\u4e49\u5b57\u6bb51"));
			else
				res1_text.setText("扩展字段1");

			String caption2 = (String) ls1.get(1)
					.get("\u81ea\u5b9a\u4e49\u5b57\u6bb52");
			if (caption2 != null && !caption2.equals(""))
				res2_text.setText((String) ls1.get(1)
						.get("\u81ea\u5b9a\u4e49\u5b57\u6bb52"));
			else
				res2_text.setText("扩展字段2");

			String caption3 = (String) ls1.get(2)
					.get("\u81ea\u5b9a\u4e49\u5b57\u6bb53");
			if (caption3 != null && !caption3.equals(""))
				res3_text.setText((String) ls1.get(2)
						.get("\u81ea\u5b9a\u4e49\u5b57\u6bb53"));
			else
				res3_text.setText("扩展字段3");
		}
	}

	public void setTextView() {
		String Hpsx = "", Hpxx = "", rkckjs = "", Kcje = "0", num2 = "";

		// Null or "0" for hpsx or hpxx is shown as a blank field rather than a zero.
		if (ls.get(0).get("hpsx") == null)
			Hpsx = "";
		else if (ls.get(0).get("hpsx").equals("0"))
			Hpsx = "";
		else
			Hpsx = (String) ls.get(0).get("hpsx");
		if (ls.get(0).get("hpxx") == null)
			Hpxx = "";
		else if (ls.get(0).get("hpxx").equals("0"))
			Hpxx = "";
		else
			Hpxx = (String) ls.get(0).get("hpxx");

		// stock value = unit price * current stock
		if (ls.get(0).get("rkckj") == null || ls.get(0).get("rkckj").equals("")) {
			rkckjs = "0";
			Kcje = "0";
		} else
			rkckjs = (String) ls.get(0).get("rkckj");
		// A parse failure, such as a null or non-numeric CurrKC, is swallowed and leaves Kcje at
		// its earlier value. Example: rkckj "2.5" and CurrKC "4" give "10.0".
		try {
			Float rkckj = Float.parseFloat(rkckjs);
			Float curkc = Float.parseFloat((String) ls.get(0).get("CurrKC"));
			Kcje = String.valueOf(rkckj * curkc);
		} catch (Exception e) {

		}
		// Second-unit quantity is CurrKC divided by bignum, rounded HALF_UP to 4 decimals. For
		// example, 10 / 3 gives 3.3333. Float.toString makes BigDecimal use the short decimal form
		// rather than the float's binary expansion. A bignum of "0" makes divide throw, which
		// blanks the field and shows the toast.
		if (ls.get(0).get("bignum") != null
				&& !ls.get(0).get("bignum").equals("")) {
			String bignum = (String) ls.get(0).get("bignum");
			try {

				Float bignums = Float.parseFloat(bignum);
				Float curkc = Float.parseFloat((String) ls.get(0)
						.get("CurrKC"));
				BigDecimal d1 = new BigDecimal(Float.toString(bignums));
				BigDecimal d2 = new BigDecimal(Float.toString(curkc));
				num2 = String.valueOf(d2.divide(d1, 4, RoundingMode.HALF_UP)
						.floatValue());
			} catch (Exception e) {
				num2 = "";
				Toast.makeText(HpInfo.this, "\u6362\u7b97\u6bd4\u4f8b\u9519\u8bef", Toast.LENGTH_SHORT).show();
			}
		} else
			num2 = "";

		imgpath = "";
		String bm = (String) ls.get(0).get("hpbm");
		// Tries suffixes _0, _1 and _2 in order and joins the names found with tabs. For code A
		// with only _0 and _2 present, this gives "A_0.jpg\tA_2.jpg", so gaps collapse and A_2
		// ends up in the second thumbnail.
		for (int i = 0; i < 3; i++) {
			File file = new File(spath + bm + "_" + String.valueOf(i) + ".jpg");
			if (file.exists()) {
				if (imgpath.equals(""))
					imgpath = bm + "_" + String.valueOf(i) + ".jpg";
				else
					imgpath = imgpath + "\t" + bm + "_" + String.valueOf(i)
							+ ".jpg";
			}
		}
		if (imgpath != null && !imgpath.equals("")) {
			setImg();
		} else
			imglayout.setVisibility(View.GONE);
		kc2.setText(num2);
		tm.setText((String) ls.get(0).get("hptm"));
		// Assigns the local String bm, which shadows the field; the TextView field is reached
		// through this.bm.
		bm = (String) ls.get(0).get("hpbm");
		this.bm.setText(bm);
		name.setText((String) ls.get(0).get("hpmc"));
		gg.setText((String) ls.get(0).get("ggxh"));
		kc.setText((String) ls.get(0).get("CurrKC"));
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

		res1.setText((String) ls.get(0).get("res1"));
		res2.setText((String) ls.get(0).get("res2"));
		res3.setText((String) ls.get(0).get("res3"));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns to HpInfo_List with the same list, index and lbs extras as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(this, HpInfo_List.class);
			in.putExtra("list", op);
			in.putExtra("index", index);
			in.putExtra("lbs", lbs);
			startActivity(in);
			HpInfo.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent i = new Intent(this, HpInfo_List.class);
			i.putExtra("list", op);
			i.putExtra("index", index);
			i.putExtra("lbs", lbs);
			startActivity(i);
			HpInfo.this.finish();
			break;
		case R.id.more:
			// Toggles the extra-details block. The scroll is posted so it runs after the layout
			// change, letting fullScroll reach the new bottom.
			if (mo == false) {
				morelayout.setVisibility(View.VISIBLE);
				mo = true;
			} else {
				morelayout.setVisibility(View.GONE);
				mo = false;
			}
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			break;
		case R.id.img1:
			// ImgSwitch receives the start position, the name list and from = 1 through static
			// fields, all set before startActivity.
			ImgSwitch.position = 0;
			ImgSwitch.imgpath = imgpath;
			Intent i1 = new Intent(HpInfo.this, ImgSwitch.class);
			ImgSwitch.from = 1;
			startActivity(i1);
			HpInfo.this.finish();
			break;
		case R.id.img2:
			ImgSwitch.position = 1;
			Intent i2 = new Intent(HpInfo.this, ImgSwitch.class);
			ImgSwitch.from = 1;
			ImgSwitch.imgpath = imgpath;
			startActivity(i2);
			HpInfo.this.finish();
			break;
		case R.id.img3:
			ImgSwitch.position = 2;
			ImgSwitch.from = 1;
			ImgSwitch.imgpath = imgpath;
			Intent i3 = new Intent(HpInfo.this, ImgSwitch.class);
			startActivity(i3);
			HpInfo.this.finish();
			break;
		case R.id.mod:
			// Opens Add with this record's id so the record can be edited.
			Intent ts = new Intent(HpInfo.this, Add.class);
			ts.putExtra("id", id);
			startActivity(ts);
			HpInfo.this.finish();
			break;
		case R.id.look_moved:
			Intent move_hp_id = new Intent(HpInfo.this, Moved_hp.class);
			startActivity(move_hp_id);
			HpInfo.this.finish();
			break;
		}
	};
	
	public void setImg(){
		int count = ImageHelper.Img(imgpath);
		// Only a count of 1 to 3 builds thumbnails; any other count keeps the image row hidden.
		if (count <= 0 || count >= 4) {
			imglayout.setVisibility(View.GONE);
		} else {
			String[] temp = imgpath.split("\t");
			for (int temp_index = 0; temp_index < temp.length; temp_index++) {
				temp[temp_index] = spath + temp[temp_index];
				// rotation taken from the picture's EXIF orientation
				int degree = readPictureDegree(temp[temp_index]);
				// Two-pass decode: the first pass reads only the bounds to get outHeight, and the
				// second decodes with a sample size derived from that height.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap sacle_bitmap = BitmapFactory.decodeFile(
						temp[temp_index], opts);
				if (sacle_bitmap == null)
					BitmapFactory.decodeResource(getResources(),
							R.drawable.photo_del);
				// Sample size is the image height over the thumbnail side. For example, a height
				// of 2000 at width 720 gives 2000 / 235 = 8. It is 0 for small or unreadable
				// images, hence the clamp to 1.
				int scale = (int) ((opts.outHeight) / (Login.Width / 3.0F - 5.0F));
				if (scale <= 0)
					scale = 1;
				opts.inSampleSize = scale;
				opts.inJustDecodeBounds = false;
				sacle_bitmap = BitmapFactory.decodeFile(temp[temp_index], opts);
				// A missing or undecodable file falls back to the photo_del drawable, so the crop
				// below always has a bitmap.
				if (sacle_bitmap == null)
					sacle_bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.photo_del);
				int w = sacle_bitmap.getWidth();
				int h = sacle_bitmap.getHeight();
				int x = 0, y = 0;
				// Landscape case: the crop starts x = (w - h) / 2 in from the left and is rotated
				// by the EXIF degree. Example: with w 400, h 300 and side 235, x is 50. Since 300
				// > 285, a 235 × 235 square at (50, 0) is taken. If both sides fit within side +
				// x, the whole bitmap is kept.
				if (w > h) {
					x = (w - h) / 2;
					matrix.setRotate(degree);
					if (h <= Login.Width / 3 - 5 + x) {
						if (w <= Login.Width / 3 - 5 + x)
							sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, 0,
									0, w, h, matrix, true);
						else
							sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, x,
									0, Login.Width / 3 - 5, h, matrix, true);
					} else
						sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, x, 0,
								Login.Width / 3 - 5, Login.Width / 3 - 5,
								matrix, true);

				} else {
					// Portrait mirror of the case above: the crop is offset y = (h - w) / 2 from
					// the top instead.
					y = (h - w) / 2;
					matrix.setRotate(degree);
					if (w <= Login.Width / 3 - 5 + y) {
						if (h <= Login.Width / 3 - 5 + y)
							sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, 0,
									0, w, h, matrix, true);
						else
							sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, 0,
									y, w, Login.Width / 3 - 5, matrix, true);
					} else
						sacle_bitmap = Bitmap.createBitmap(sacle_bitmap, 0, y,
								Login.Width / 3 - 5, Login.Width / 3 - 5,
								matrix, true);
				}
				// Position in the name list decides the slot, so the first found file always fills
				// img1.
				if (temp_index == 0) {
					img1.setVisibility(View.VISIBLE);
					img1.setImageBitmap(sacle_bitmap);
				}
				if (temp_index == 1) {
					img2.setVisibility(View.VISIBLE);
					img2.setImageBitmap(sacle_bitmap);
				}
				if (temp_index == 2) {
					img3.setVisibility(View.VISIBLE);
					img3.setImageBitmap(sacle_bitmap);
				}

			}
			imglayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Any other value, including the flip
	 * orientations, and any read failure give 0, leaving the picture unrotated.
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
}
