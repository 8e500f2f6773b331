/*
 * Shows one image at a time from a tab-separated list of file names kept in a fixed folder on
 * external storage, and lets the user step through, rotate and delete them. The caller sets the
 * static list, index and origin code before starting the activity. Swipes and the rotate buttons
 * redraw through the same decode path. Delete edits both the file system and the list. Back leaves
 * to a screen chosen by the origin code.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;

public class ImgSwitch extends Activity implements View.OnClickListener{
	/**
	 * Index into the tab-split imgpath of the image now shown; kept in range by the wrap-around
	 * swipe logic and reset to 0 after a delete.
	 */
	public static int position=0;
	/**
	 * Origin code read by both back paths: 0 image chooser, 1 HpInfo, 2 Ruku_op, 3 Check_op; only
	 * 0 shows the delete button.
	 */
	public static int from=0;
	/**
	 * File names relative to spath, joined by tab characters; an empty string means no images.
	 */
	public static String imgpath;
	ImageSwitcher imgsw;
	ImageButton back,del,left,right;
	TextView title;
	String spath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/drareno/img/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageswitch);
		initControl();
	}
	public void initControl(){
		imgsw=(ImageSwitcher)findViewById(R.id.imgsw);
		back=(ImageButton)findViewById(R.id.back);
		del=(ImageButton)findViewById(R.id.del);
		left=(ImageButton)findViewById(R.id.left);
		right=(ImageButton)findViewById(R.id.right);
		title=(TextView)findViewById(R.id.title);
		back.setOnClickListener(this);
		del.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		if (from==0)
			del.setVisibility(View.VISIBLE);
		else
			del.setVisibility(View.INVISIBLE);
		imgsw.setOnTouchListener(touchlistener);
		setTitle();
		// The factory must be set before any setImageDrawable call, which is why img() runs only
		// after it; each generated view fills the switcher and scales the picture to fit.
		imgsw.setFactory(new ViewSwitcher.ViewFactory(){
			public View makeView() {
				ImageView i=new ImageView(ImgSwitch.this);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
				return i;
			}
		});
		img();
	}

	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch(v.getId()){
		case R.id.back:
			switch(from){
			case 0://图片选择页面
				i.setClass(this, Img_chose.class);
				// Passes the possibly shortened list back to the chooser through its static field,
				// so deletions made here are seen there.
				Img_chose.imgpath=imgpath;
			break;
			case 1://hpinfo
				i.setClass(this, HpInfo.class);
				i.putExtra("no", true);
			break;
			case 2://ruku
				i.setClass(this, Ruku_op.class);
			break;
			case 3://check_op
				i.setClass(this, Check_op.class);
				i.putExtra("save",1);
			break;
			}
			startActivity(i);
			finish();
		break;
		case R.id.del:
			// With one entry the list is emptied and the user is sent to the chooser, since
			// nothing is left to show. Otherwise the list is rebuilt without the entry at
			// position, e.g. "a\tb\tc" at position 1 becomes "a\tc" and file b is removed.
			String[]s=imgpath.split("\t");
			if (s.length==1){
				imgpath="";
				Img_chose.imgpath=imgpath;
				delFile(spath+s[0]);
				i=new Intent(this,Img_chose.class);
				startActivity(i);
				finish();
			}else{
				imgpath="";
				for (int j=0;j<s.length;j++){
					if (j!=position){
						if (imgpath.equals(""))
							imgpath=s[j];
						else
							imgpath+="\t"+s[j];
					}else
						delFile(spath+s[j]);
				}
				// Returning to the first image keeps position valid now that the list is one
				// shorter.
				position=0;
				setTitle();
				img();
			}
		break;
		case R.id.left:
			setRotateImage(90);
		break;
		case R.id.right:
			setRotateImage(-90);
		break;
		}
	}
	/**
	 * Removes the file only if it is present; the result of delete is not checked.
	 */
	public void delFile(String path){
		File f=new File(path);
		if (f.exists())
			f.delete();
	}
	/**
	 * Rotation added by the left and right buttons; img() and setRotateImage both copy it before
	 * adding the EXIF angle.
	 */
	Matrix matrix=new Matrix();
	/**
	 * Decodes twice: the first pass reads only the size, the second loads a scaled-down bitmap. If
	 * the file cannot be decoded, the bundled photo_del drawable is shown instead.
	 */
	public void img(){
		String[]s=imgpath.split("\t");
		Bitmap bitmap;
		//削图片
		int degree=readPictureDegree(spath+s[position]);
		BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	bitmap = BitmapFactory.decodeFile(spath+s[position], options); 
    	if(bitmap == null)
    		BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
    	// Sample factor from image height over the screen width held in Login.Width, e.g. 3000 /
    	// 720 = 4; images shorter than that give 0, which is raised to 1 (full size).
    	int be = options.outHeight / Login.Width;
		if(be <= 0) 
			be = 1;
		options.inSampleSize = be;
    	options.inJustDecodeBounds = false;
    	bitmap = BitmapFactory.decodeFile(spath+s[position], options);
    	if(bitmap == null)
    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
    	//根据矩阵生成新的bitmap
    	Matrix m=new Matrix(matrix);
    	m.postRotate(degree);
    	bitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(), m, true);
    	Drawable dr=new BitmapDrawable(bitmap);
		imgsw.setImageDrawable(dr);
	}
	/**
	 * Positive de turns one way, negative the other; each call adds de to the shared matrix and
	 * then redraws the current image.
	 */
	public void setRotateImage(int de){
		Bitmap bitmap;
		String[]s=imgpath.split("\t");
		BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	bitmap = BitmapFactory.decodeFile(spath+s[position], options); 
    	if(bitmap == null)
    		BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
    	// The float division truncated to int gives the same factor as the integer division in
    	// img() for non-negative sizes.
    	int be = (int)((float)options.outHeight / Login.Width);
		if(be <= 0) 
			be = 1;
		options.inSampleSize = be;
		// Rotation accumulates in the shared matrix across taps and is also applied by img(), so
		// every image shown afterwards keeps the total angle, on top of its own EXIF angle.
		matrix.postRotate(de);
    	options.inJustDecodeBounds = false;
    	bitmap = BitmapFactory.decodeFile(spath+s[position], options);
    	if(bitmap == null)
    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
    	Matrix m=new Matrix(matrix);
    	m.postRotate(readPictureDegree(spath+s[position]));
    	bitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(), m, true);
    	Drawable dr=new BitmapDrawable(bitmap);
		imgsw.setImageDrawable(dr);
	}
    /**
     * Converts the EXIF orientation tag into 0, 90, 180 or 270. Any other tag value, including
     * mirrored ones, yields 0, and so does a file whose EXIF data cannot be read.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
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
	public void setTitle(){
		String[]s=imgpath.split("\t");
		// One-based counter, e.g. third of five images shows "3/5".
		title.setText((String.valueOf(position+1))+"/"+String.valueOf(s.length));
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
  
        // Mirrors the back button's navigation; the super call's result is still returned
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
        	Intent i=new Intent();
        	switch(from){
    		case 0://图片选择页面
    			i.setClass(this, Img_chose.class);
    			Img_chose.imgpath=imgpath;
    		break;
    		case 1://hpinfo
    			i.setClass(this, HpInfo.class);
    			i.putExtra("no", true);
    		break;
    		case 2://ruku
    			i.setClass(this, Ruku_op.class);
    		break;
    		case 3://check_op
    			i.setClass(this, Check_op.class);
    			i.putExtra("save",1);
    		break;
    		}
    		startActivity(i);
    		finish();
        } 
          
        return super.onKeyDown(keyCode, event);  
    }  
	/**
	 * X coordinates of the last press and release, compared to tell a swipe from a tap.
	 */
	private int downX,upX;
	View.OnTouchListener touchlistener=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean b=false;
			// Returning true on ACTION_DOWN is what makes the matching ACTION_UP reach this
			// listener.
			if (event.getAction()==MotionEvent.ACTION_DOWN){//按下
				b=true;
				downX=(int) event.getX();
			}else if (event.getAction()==MotionEvent.ACTION_UP){//up
				b=true;
				upX=(int) event.getX();
				String[]s=imgpath.split("\t");
				int le=s.length;
				// A rightward move of more than 100 pixels goes to the previous image, wrapping
				// from the first to the last, e.g. position 0 of 4 becomes 3.
				if (upX-downX>100){
					if (le>1){
						imgsw.setInAnimation(AnimationUtils.loadAnimation(ImgSwitch.this,android.R.anim.slide_in_left));
						imgsw.setOutAnimation(AnimationUtils.loadAnimation(ImgSwitch.this,android.R.anim.slide_out_right));
						position=(position<1)?le-1:position-1;
						img();
						setTitle();
					}
				}else if (downX-upX>100){//向左滑，下一张
					if (le>1){
						imgsw.setInAnimation(AnimationUtils.loadAnimation(ImgSwitch.this,R.anim.slide_in_right));
						imgsw.setOutAnimation(AnimationUtils.loadAnimation(ImgSwitch.this,R.anim.slide_out_left));
						// Moves to the next image, wrapping from the last back to 0. Like the
						// other direction, it does nothing when only one image exists.
						position=(position>le-2)?0:position+1;
						img();
						setTitle();
					}
				}
			}
			return b;
		}
	};
}
