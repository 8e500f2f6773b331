package com.drareno.ckol;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.helper.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photos of the goods being edited in Add: at most three, named <code>_<n>.jpg (n 0..2) in
 * spath. The selection lives in the static imgpath and goes back to Add through Add.simgpath.
 */
public class Img_chose extends Activity implements View.OnClickListener {
	/**
	 * Tab-separated file names under spath, e.g. "A1_0.jpg\tA1_2.jpg"; "" when there is none.
	 */
	public static String imgpath = "";
	ImageButton back, photo, look;
	TextView title;
	ImageView[] imgs = new ImageView[3];
	String spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drareno/img/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chose);
		back = (ImageButton) findViewById(R.id.back);
		photo = (ImageButton) findViewById(R.id.photo);
		look = (ImageButton) findViewById(R.id.look);
		title = (TextView) findViewById(R.id.title);
		imgs[0] = (ImageView) findViewById(R.id.img1);
		imgs[1] = (ImageView) findViewById(R.id.img2);
		imgs[2] = (ImageView) findViewById(R.id.img3);
		back.setOnClickListener(this);
		photo.setOnClickListener(this);
		look.setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			imgs[i].setOnClickListener(this);
		}
		setImg();
	}

	/**
	 * Shows one thumbnail per file, turned by its EXIF angle; unused slots are hidden.
	 */
	public void setImg() {
		String[] s = imgpath.split("\t");
		int count = ImageHelper.Img(imgpath);
		title.setText("货品图片(" + count + "/3)");
		for (int i = 0; i < 3; i++) {
			if (i >= count) {
				imgs[i].setVisibility(View.GONE);
				continue;
			}
			String path = spath + s[i];
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int scale = (int) (opts.outHeight / (Login.Width / 3.0F - 5.0F));
			if (scale <= 0)
				scale = 1;
			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			if (bm == null)
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
			Matrix matrix = new Matrix();
			matrix.setRotate(ImgSwitch.readPictureDegree(path));
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			imgs[i].setImageBitmap(bm);
			imgs[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The file name for a new photo: the goods code and the first free number 0..2. Numbers are
	 * read after the last "_", as Add.replace_imgpath does, since the code may have changed.
	 */
	public String newName() {
		String[] s = imgpath.split("\t");
		for (int n = 0; n < 3; n++) {
			boolean used = false;
			for (int j = 0; j < s.length; j++) {
				String[] a2 = s[j].split("_");
				if (a2[a2.length - 1].equals(n + ".jpg"))
					used = true;
			}
			if (!used)
				return Add.sbm + "_" + n + ".jpg";
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		String name = newName();
		new File(spath).mkdirs();
		try {
			if (requestCode == 1) {
				// The camera hands back its picture in the "data" extra.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				OutputStream os = new FileOutputStream(spath + name);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			} else {
				InputStream is = getContentResolver().openInputStream(data.getData());
				OutputStream os = new FileOutputStream(spath + name);
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				is.close();
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (imgpath.equals(""))
			imgpath = name;
		else
			imgpath += "\t" + name;
		setImg();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.photo:
		case R.id.look:
			if (ImageHelper.Img(imgpath) >= 3) {
				Toast.makeText(this, "最多只能添加3张图片", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				if (v.getId() == R.id.photo) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
				} else {
					i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "请选择图片:"), 2);
				}
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "没有可用的相机或图片浏览器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
			// The viewer rotates, and deletes since from is 0; it comes back here with the list.
			ImgSwitch.from = 0;
			ImgSwitch.imgpath = imgpath;
			ImgSwitch.position = v.getId() == R.id.img1 ? 0 : v.getId() == R.id.img2 ? 1 : 2;
			startActivity(new Intent(this, ImgSwitch.class));
			finish();
			break;
		}
	}

	/**
	 * Back to Add: lb_flag makes it restore its saved form, and setText() copies simgpath back
	 * into imgpath.
	 */
	public void goBack() {
		Add.simgpath = imgpath;
		Intent i = new Intent(this, Add.class);
		i.putExtra("lb_flag", "img_chose");
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
