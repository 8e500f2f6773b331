/*
 * Runs the stocktaking screen for one goods record. The record comes from a barcode or a goods id
 * in the launching intent. The screen shows its fields and up to three thumbnails, and on
 * confirmation writes the counted quantity both as a check record and as the item's current stock.
 * The static fields op, id, position and prev_list carry state between instances, because every
 * navigation starts another activity and finishes this one. In count mode (op 1) a confirmed count
 * moves on to the row at position in the type "4" check list, while prev and next walk prev_list
 * through pos. In edit mode (op 0) confirming updates an existing detail row, refreshes that
 * order's summary and returns to DJ_last.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.drareno.ckol.helper.ImageHelper;
import com.drareno.ckol.helper.NumberWatcher;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every clickable view, dispatching on the view id.
 */
public class Check_op extends Activity implements View.OnClickListener{
     TextView tm,bm,mc,gg,zs,dw,lb,xx,sx,sccs,bz,rkckj,ckckj,ckckj2,dw2,bignum,res1,res2,res3,res1_text,res2_text,res3_text,
     warn,progress;
     LinearLayout mclayout,bmlayout,morelayout,imglayout;
     Button next,prev;
     Button scan,more,plus,dec,ok;
     ImageButton back;
     TextView  title;
     ImageView img1,img2,img3;
     /**
      * mo records whether morelayout is currently shown. ismatch comes from the "config"
      * preferences and picks which barcode lookup init uses.
      */
     boolean mo,ismatch;
     /**
      * Static, so the mode outlives this instance. Leaving edit mode through back or ok resets it
      * to 1.
      */
     public static int op = 1;//1：盘点，0：修改盘点
     /**
      * ls holds the goods row from Gethp, and only index 0 is read. ls1 holds the extension-field
      * labels. ls2 holds the hpid column of the check list.
      */
     List<Map<String, Object>> ls,ls1,ls2;
     DataBaseMethod dm;
    List<Map<String, Object>> lis;
     EditText num;
/**
 * Static current goods id. It is kept from the previous instance when the intent carries a nonzero
 * "save" extra.
 */
public static String id;
/**
 * Index into the check list (ls2) of the item to show next in count mode.
 */
public static int position;
SharedPreferences bp;
private Matrix matrix = new Matrix();
SimpleDateFormat formatter;
/**
 * Tab-separated image file names relative to spath, at most three, rebuilt by setTextView and
 * cleared by initView.
 */
private String imgpath="";
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.check_op);
	initControl();
	init();
	
}
public void initControl()
{
	more = (Button)findViewById(R.id.more);
	back = (ImageButton)findViewById(R.id.back);
	scan = (Button)findViewById(R.id.scan);
	progress=(TextView)findViewById(R.id.position);

	plus = (Button)findViewById(R.id.plus);
	dec = (Button)findViewById(R.id.dec);
	ok = (Button)findViewById(R.id.ok);
	prev = (Button)findViewById(R.id.prev);
	next = (Button)findViewById(R.id.next);
	bmlayout = (LinearLayout)findViewById(R.id.bmlayout);
	mclayout = (LinearLayout)findViewById(R.id.mclayout);
	morelayout = (LinearLayout)findViewById(R.id.morelayout);
	imglayout = (LinearLayout)findViewById(R.id.imglayout);
	img1= (ImageView)findViewById(R.id.img1);
	img2= (ImageView)findViewById(R.id.img2);
	img3= (ImageView)findViewById(R.id.img3);
	num = (EditText)findViewById(R.id.num);
	res1_text = (TextView)findViewById(R.id.res1_text);
	res2_text = (TextView)findViewById(R.id.res2_text);
	res3_text = (TextView)findViewById(R.id.res3_text);
	title = (TextView)findViewById(R.id.title);
	warn = (TextView)findViewById(R.id.warn);
	dw2 = (TextView)findViewById(R.id.dw2);
	bignum = (TextView)findViewById(R.id.bignum);
	res1 = (TextView)findViewById(R.id.res1);
	res2 = (TextView)findViewById(R.id.res2);
	res3 = (TextView)findViewById(R.id.res3);
	sccs = (TextView)findViewById(R.id.sccs);
	bz= (TextView)findViewById(R.id.bz);
	rkckj= (TextView)findViewById(R.id.rkckj);
	ckckj= (TextView)findViewById(R.id.ckckj);
	ckckj2= (TextView)findViewById(R.id.ckckj2);
	tm= (TextView)findViewById(R.id.tm);
	bm= (TextView)findViewById(R.id.bm);
	mc= (TextView)findViewById(R.id.mc);
	gg= (TextView)findViewById(R.id.gg);
	lb= (TextView)findViewById(R.id.lb);
	dw= (TextView)findViewById(R.id.dw);
	sx= (TextView)findViewById(R.id.sx);
	xx= (TextView)findViewById(R.id.xx);
	zs= (TextView)findViewById(R.id.zs);
	scroll=(ScrollView)findViewById(R.id.addscoll);
	imglayout.setVisibility(View.GONE);
	more.setOnClickListener(this);
	tm.setOnClickListener(this);
	bmlayout.setOnClickListener(this);
	mclayout.setOnClickListener(this);
	back.setOnClickListener(this);
	ok.setOnClickListener(this);
	scan.setOnClickListener(this);
	plus.setOnClickListener(this);
	dec.setOnClickListener(this);
	next.setOnClickListener(this);
	prev.setOnClickListener(this);
	ok.setOnClickListener(this);
	img1.setOnClickListener(this);
	img2.setOnClickListener(this);
	img3.setOnClickListener(this);
	num.addTextChangedListener(numberWatcher);
	// Clears the quantity on touch-down so a new value can be typed without deleting the old one
	// first.
	num.setOnTouchListener(edittouch);
	
// Edit mode fixes the item: it hides history navigation, progress and scanning, and unbinds the
// code and name pickers.
if(op==0)
{
	warn.setVisibility(View.INVISIBLE);
	progress.setVisibility(View.INVISIBLE);
	next.setVisibility(View.INVISIBLE);
	prev.setVisibility(View.INVISIBLE);
	scan.setVisibility(View.INVISIBLE);
	title.setText("修改盘点");
	bmlayout.setOnClickListener(null);
	mclayout.setOnClickListener(null);
}

// Thumbnail side is a third of Login.Width minus 5; for example, a width of 720 gives 235.
int w = Login.Width/3-5;
img1.setMinimumWidth(w);
img1.setMinimumHeight(w);
img2.setMinimumWidth(w);
img2.setMinimumHeight(w);
img3.setMinimumWidth(w);
img3.setMinimumHeight(w);
//初始化扩展字段
ls1=dm_ck.Gt_Res();
if(ls1.size()!=0){
	if(ls1.get(0).get("自定义字段1")!=null&&!ls1.get(0).get("自定义字段1").equals("")){
		res1_text.setText((String)ls1.get(0).get("自定义字段1"));
	}else {
		res1_text.setText("扩展字段1");
	}
	if(ls1.get(1).get("自定义字段2")!=null&&!ls1.get(1).get("自定义字段2").equals("")){
		res2_text.setText((String)ls1.get(1).get("自定义字段2"));
	}else {
		res2_text.setText("扩展字段2");
	}
	if(ls1.get(2).get("自定义字段3")!=null&&!ls1.get(2).get("自定义字段3").equals("")){
		res3_text.setText((String)ls1.get(2).get("自定义字段3"));
	}else {
		res3_text.setText("扩展字段3");
	}
}
}

public void init()
{
	dm = new DataBaseMethod(this);
	bp = getSharedPreferences("config", MODE_PRIVATE);
	ismatch = bp.getBoolean("ismatch", false);
	ls = new ArrayList<Map<String, Object>>();
	ls2 = new ArrayList<Map<String, Object>>();
	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// With "save" absent or 0, id and position come from the intent; otherwise the static values
	// from the last instance stay in effect.
	Intent i = getIntent();
	if(i.getIntExtra("save", 0)==0)
	{
		id=i.getStringExtra("hpid");
		position=i.getIntExtra("position", 0);
	}
	// A scanned barcode takes precedence. It replaces id with the first matching goods id, or
	// nulls id when nothing matches.
	bar=i.getStringExtra("bar");
	if(bar !=null)
	{
		tm.setText(bar);
		lis=new ArrayList<Map<String,Object>>();
		if(ismatch){
			lis=dm.Gethp_tm_match(new String[]{"id","CurrKC"},bar);
		}else{
			lis=dm.Gethp_tm(new String[]{"id","CurrKC"},bar);
		}
		// Nulling id makes the id block below skip loading details for the unknown barcode.
		if(lis ==null||lis.size()==0){
			initView();
			id=null;
			Toast.makeText(Check_op.this, "货品不存在", Toast.LENGTH_SHORT).show();
		}else
		{
			id =(String)lis.get(0).get("id");
			// When isCheck_Moved is true, the user is asked whether to add the item to the check
			// order. show() returns at once, so the item is still loaded below before the user
			// answers.
			if(dm_ck.isCheck_Moved(id, Check_chose.djid)){
				final AlertDialog.Builder builder= new  AlertDialog.Builder(this);
				builder.setMessage("货品不存在盘点表中,是否添加到盘点列表？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// While no order exists yet ("-1"), a header row is inserted for
						// Check_DJ.sdh with the current time. djid is then replaced by the id
						// found for that number, so the detail row below links to it.
						if(Check_chose.djid.equals("-1")){
							dm_op.insert_into("tb_movem", new String []{"mvdh","mvdt","mType","DJType"}, 
									new String[]{Check_DJ.sdh,formatter.format(new Date(System.currentTimeMillis())),"0","-1"});
							Check_chose.djid=dm_op.search_DJID(Check_DJ.sdh);
						}
						// Values line up with movedFields: goods id, its CurrKC as the book stock,
						// the order id, and detail type "4".
						dm_op.insert_into("tb_moved",movedFields,new String []{(String)lis.get(0).get("id"),(String)lis.get(0).get("CurrKC"),Check_chose.djid,"4"});
						builder.create().dismiss();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
				    	initView();
		            	builder.create().dismiss();
					   	}
				});    
				builder.create().show();
			}else{
			 // The item is already in the list, so the next confirmed count restarts from the head
			 // of the list.
			 position = 0;
			}
		}
		
	}
	
//有ID
	if(id!=null)
	{
		ls=dm.Gethp(hpColumns,id);
		setTextView();
		// A pos other than -1 means the screen was reopened on a history entry, so the saved
		// counted quantity (msl) and book quantity (before_num) replace the values from the
		// record.
		pos=i.getIntExtra("pos", -1);
		if(pos !=-1)
		{
			msl=i.getStringExtra("msl");
			before_num=i.getStringExtra("before_num");
		if(msl!=null)
		{
			num.setText(msl);
		}
		if(before_num != null)
		{
		zs.setText(before_num);
		}
	}

	// In edit mode the intent supplies the counted and book quantities, which override what
	// setTextView filled in.
	if(op==0)
	{
		msl=i.getStringExtra("num");
		before_num=i.getStringExtra("before_num");
		if(msl!=null)
		{
			snum=Float.parseFloat(msl);
		}
		if(before_num!=null)
		{
			znum=Float.parseFloat(before_num);
		}
		zs.setText(before_num);
		num.setText(msl);
	}
	}
	// Progress reads checked/total for the current order, both counted by dm_ck.
	progress.setText(dm_ck.GtAmount_checked(Check_chose.djid)+"/"+dm_ck.GtAmount_check(Check_chose.djid)+" >>");
}
/**
 * Fills every detail view from ls row 0 and rebuilds imgpath from the image files present on
 * storage.
 */
public void setTextView()
{String Hpsx,Hpxx;
	// A null or "0" upper or lower limit is shown as blank.
	if(ls.get(0).get("hpsx") ==null)
	{
		Hpsx="";
	}else
	{
		if(ls.get(0).get("hpsx").equals("0"))
		{
			Hpsx = "";
		}else{
			Hpsx = (String)ls.get(0).get("hpsx");
	
		}
	}
	if(ls.get(0).get("hpxx") ==null)
	{
		Hpxx="";
	}else
	{
		if(ls.get(0).get("hpxx").equals("0"))
		{
			Hpxx = "";
		}else{
			Hpxx = (String)ls.get(0).get("hpxx");
		
		}
	}
	imgpath="";
	
	// Images are looked up by goods code, not barcode. For example, with code A01 and only files
	// _0 and _2 present, imgpath becomes "A01_0.jpg\tA01_2.jpg".
	String bar=(String)ls.get(0).get("hpbm");
	for(int i =0;i<3;i++){
		File f=new File(spath+bar+"_"+String.valueOf(i)+".jpg");
		if(f.exists()){
			if(imgpath.equals("")){
				imgpath=bar+"_"+String.valueOf(i)+".jpg";
			}else{
				imgpath=imgpath+"\t"+bar+"_"+String.valueOf(i)+".jpg";
			}
		}
	}
	if(imgpath==null||imgpath.equals("")){
		imglayout.setVisibility(View.GONE);
	}else{
		setImg();
	}
	tm.setText((String)ls.get(0).get("hptm"));
	bm.setText((String)ls.get(0).get("hpbm"));
	mc.setText((String)ls.get(0).get("hpmc"));
	gg.setText((String)ls.get(0).get("ggxh"));
	zs.setText((String)ls.get(0).get("CurrKC"));
	dw.setText((String)ls.get(0).get("jldw"));
	lb.setText((String)ls.get(0).get("lbs"));
	sx.setText(Hpsx);
	xx.setText(Hpxx);
	sccs.setText((String)ls.get(0).get("sccs"));
	bz.setText((String)ls.get(0).get("bz"));
	rkckj.setText((String)ls.get(0).get("rkckj"));
	ckckj.setText((String)ls.get(0).get("ckckj"));
	ckckj2.setText((String)ls.get(0).get("ckckj2"));
	dw2.setText((String)ls.get(0).get("jldw2"));
	bignum.setText((String)ls.get(0).get("bignum"));
	res1.setText((String)ls.get(0).get("res1"));
	res2.setText((String)ls.get(0).get("res2"));
	res3.setText((String)ls.get(0).get("res3"));
	// The counted quantity starts at the book stock, or "0" when CurrKC is null or empty.
	if(ls.get(0).get("CurrKC") == null)
	{
		
		num.setText("0");
	}else if(ls.get(0).get("CurrKC").equals(""))
	{
		
		num.setText("0");
	}else
	{
		num.setText((String)ls.get(0).get("CurrKC"));
	}
	
}
/**
 * Resets every field to its placeholder and hides the images. It is used when no item is
 * available.
 */
public void initView()
{
tm.setText("点击扫描");
bm.setText("请选择");
mc.setText("请选择");
gg.setText("");
zs.setText("");
dw.setText("");
lb.setText("");
sx.setText("");
xx.setText("");
sccs.setText("");
bz.setText("");
rkckj.setText("");
ckckj.setText("");
ckckj2.setText("");
dw2.setText("");
bignum.setText("");
res1.setText("");
res2.setText("");
res3.setText("");
imglayout.setVisibility(View.GONE);
imgpath="";
num.setText("");
	
}
/**
 * Decodes each file in imgpath into a square-ish thumbnail and places it by its index in the split
 * list, so the second name always lands in img2 whatever its file suffix.
 */
public void setImg(){
	// Only counts from 1 to 3, as reported by ImageHelper.Img, are drawn; any other result hides
	// the image row.
	if(ImageHelper.Img(imgpath) >0&&ImageHelper.Img(imgpath)<4){
		String path[]=imgpath.split("\t");
		for(int i=0;i<path.length;i++){
			path[i]=spath+path[i];
			int degree = readPictureDegree(path[i]);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only reads the image size into options, so the subsampling factor
			// can be chosen before the full decode.
			options.inJustDecodeBounds = true;
			Bitmap bm= BitmapFactory.decodeFile(path[i], options);
			if (bm == null)
			{
			BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
			}
			// The factor is the image height divided by the thumbnail side, truncated, with a
			// minimum of 1; for example, a height of 3000 with a side of 235 gives 12.
			int be = (int) (options.outHeight / (Login.Width/3.0f-5.0f));
			if (be <= 0)
			{
			be = 1;
			}
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			// If the real decode fails, the photo_del drawable stands in, so the cropping below
			// always has a bitmap.
			bm = BitmapFactory.decodeFile(path[i], options);
			if (bm == null)
			{
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo_del);
			}
			int w = bm.getWidth();
			int h = bm.getHeight();
			// Landscape images are cropped horizontally from offset c = (w-h)/2 and rotated by the
			// EXIF degree. For example, w 400, h 300 and side 235 give c 50; since 300 > 285, a
			// 235x235 square is taken at x=50.
			if(w > h)
			{
				int c=(w-h)/2;
				matrix.setRotate(degree);
				if(h>Login.Width/3-5+c)
				{
					bm = Bitmap.createBitmap(bm,c, 0, Login.Width/3-5, Login.Width/3-5, matrix, true);
				}else
				{
					if(w>Login.Width/3-5+c)
					{
						bm = Bitmap.createBitmap(bm, c, 0, Login.Width/3-5, h, matrix, true);
					}else
					{
						bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
					}
				}
			}else
			{
				// Portrait images follow the same rules with the axes swapped. When neither
				// dimension exceeds side plus c, the whole bitmap is kept and only rotated.
				int c=(h-w)/2;
				matrix.setRotate(degree);
				if(w>Login.Width/3-5+c)
				{
					bm = Bitmap.createBitmap(bm, 0, c, Login.Width/3-5, Login.Width/3-5, matrix, true);
				}else
				{
					if(h>Login.Width/3-5+c)
					{
						bm = Bitmap.createBitmap(bm, 0, c, w, Login.Width/3-5, matrix, true);
					}else
					{
						bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
					}
				}
			}
			if(i==0){
				img1.setVisibility(View.VISIBLE);
				img1.setImageBitmap(bm);
			}
			if(i==1){
				img2.setVisibility(View.VISIBLE);
				img2.setImageBitmap(bm);
			}
			if(i==2){
				img3.setVisibility(View.VISIBLE);
				img3.setImageBitmap(bm);
			}
		}
		imglayout.setVisibility(View.VISIBLE);
		
	}else{
		imglayout.setVisibility(View.GONE);
	}
	
}

/**
 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, or an IOException
 * while reading the file, yields 0.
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
 /**
  * The back key navigates explicitly (DJ_last in edit mode, otherwise Add_Check) and finishes, and
  * the event still reaches the superclass.
  */
 public boolean onKeyDown(int keyCode, KeyEvent event)
 {
	 if(keyCode == KeyEvent.KEYCODE_BACK)
	 {
	     Intent i=new Intent();
	     if(op==0)
	     {
	    	 op=1;
	    	 i.setClass(this, DJ_last.class);
	     }else
	     {
	     i.setClass(this, Add_Check.class);
	     }
	     startActivity(i);
	     finish();
	 }
	 return super.onKeyDown(keyCode, event);
 }
public void onClick(View v) {
	Intent i=new Intent();
	switch(v.getId())
	{
	case R.id.back:
	     if(op==0)
	     {
	    	 op=1;
	    	 i.setClass(this, DJ_last.class);
	     }else
	     {
	     i.setClass(this, Add_Check.class);
	     }
		startActivity(i);
		finish();
		break;
		case R.id.ok:
			// Confirmation requires a non-empty goods code and a non-empty counted quantity.
			if(bm.getText().toString().equals(""))
			{
		        Toast.makeText(Check_op.this, "请选择货品", Toast.LENGTH_SHORT).show();
			}else
			{
				if(num.getText().toString().equals(""))
				{
		    	Toast.makeText(Check_op.this, "请输入实有数", Toast.LENGTH_SHORT).show();
				}else
				{
					if(op==0)
					{
						// Edit mode rewrites the detail row of order DJ_last.id and the item's
						// stock. update_moved_check then refreshes or removes that order's header.
						dm_op.Update_MoveD(num.getText().toString(), DJ_last.id, id);
						dm_op.Update_HPKC(id,num.getText().toString());
						update_moved_check(DJ_last.id);
						op=1;
						i.setClass(this, DJ_last.class);
						startActivity(i);
						finish();
					}else
					{
						// With pos -1 this is a fresh count. The check record stores the current
						// CurrKC as the book quantity.
						if(pos==-1)
						{
							dm_ck.Check(Check_chose.djid,id,num.getText().toString(),(String)ls.get(0).get("CurrKC"),formatter.format(new Date(System.currentTimeMillis())));
							dm_op.Update_HPKC(id,num.getText().toString());
							Toast.makeText(Check_op.this, "盘点成功", Toast.LENGTH_SHORT).show();
							// Removing the oldest entry whenever the size exceeds 4 before
							// appending keeps prev_list at no more than five entries.
							if(prev_list.size()>4){
								prev_list.remove(0);
							}
							Map<String,Object> cl= new HashMap<String,Object>();
							cl.put("hpid",id);
							cl.put("msl",num.getText().toString());
							cl.put("before_num",(String)ls.get(0).get("CurrKC"));
							prev_list.add(cl);
							ls2=dm_ck.Gt_CheckList(new String[]{"hpid"},Check_chose.djid,"4");
							if(ls2.size()!=0){
							// If position has run past the end of the reloaded list, the view
							// wraps to the first row.
							if(ls2.size()>position)
							{
					    	 id=(String)ls2.get(position).get("hpid");
							}else
							{
					    	position=0;
					    	id=(String)ls2.get(position).get("hpid");
							}
							ls=dm.Gethp(hpColumns,id);
							setTextView();
							}else
							{
								initView();
							}
							progress.setText(dm_ck.GtAmount_checked(Check_chose.djid)+"/"+dm_ck.GtAmount_check(Check_chose.djid)+" >>");
						}else
						{
							// Re-confirming a history entry uses the restored book quantity shown
							// in zs rather than the record's current stock, because the stock was
							// already overwritten by the first count.
							dm_ck.Check(Check_chose.djid,id,num.getText().toString(),zs.getText().toString(),formatter.format(new Date(System.currentTimeMillis())));
							dm_op.Update_HPKC(id,num.getText().toString());
							Toast.makeText(Check_op.this, "修改盘点成功", Toast.LENGTH_SHORT).show();
							// Every earlier entry for this goods id is dropped, and n is
							// decremented so the element shifted into slot n is still checked.
							for(int n = 0;n<prev_list.size();n++){
								if(prev_list.get(n).get("hpid").equals(id)){
								   prev_list.remove(n);	
								   n--;
								}
							}
							if(prev_list.size()>4){
								prev_list.remove(0);
							}
							Map<String,Object> cl= new HashMap<String,Object>();
							cl.put("hpid",id);
							cl.put("msl",num.getText().toString());
							cl.put("before_num",zs.getText().toString());
							prev_list.add(cl);
							// Worked case: list [A,B,C] with pos 1 on B becomes [A,C,B]. Since 1 <
							// 2, the view moves to C at pos 1. Otherwise history browsing ends and
							// the head of the check list is shown.
							if(pos<prev_list.size()-1&&pos<4){
								id=(String)prev_list.get(pos).get("hpid");
								ls=dm.Gethp(hpColumns,id);
								setTextView();
								num.setText((String)prev_list.get(pos).get("msl"));
								zs.setText((String)prev_list.get(pos).get("before_num"));	
							}else{
								pos=-1;
								position=0;
								ls2=dm_ck.Gt_CheckList(new String[]{"hpid"},Check_chose.djid,"4");
								if(ls2.size()!=0){
									if(ls2.size()>position)
									{
							    	 id=(String)ls2.get(position).get("hpid");
									}else
									{
							    	position=0;
							    	id=(String)ls2.get(position).get("hpid");
									}
									ls=dm.Gethp(hpColumns,id);
									setTextView();
								}else
								{
									initView();
								}
							}
						}
						
					}
				}
			}

			break;
		case R.id.scan:
		case R.id.tm:
			// The scanner is told it was opened from here through "from" 4, and this activity
			// finishes.
			i.setClass(this, CaptureActivity.class);
			i.putExtra("from", 4);
			startActivity(i);
			finish();
			break;
		case R.id.more:
			if(!mo)
			{
			morelayout.setVisibility(View.VISIBLE);	
			mo = true;
			}else
			{
				morelayout.setVisibility(View.GONE);	
				mo = false;
			}
			// Scrolling is posted so it runs after the visibility change has been laid out.
			scroll.post(new Runnable() {
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);
			    }
			});
			break;
		case R.id.img1:
			// The tapped index and the tab-separated path list go to ImgSwitch through static
			// fields, and from 3 identifies this screen as the caller.
			ImgSwitch.position=0;
			ImgSwitch.imgpath=imgpath;
			i.setClass(this, ImgSwitch.class);
			ImgSwitch.from=3;
			startActivity(i);
			finish();
			break;
		case R.id.img2:
			ImgSwitch.position=1;
			i.setClass(this, ImgSwitch.class);
			ImgSwitch.from=3;
			ImgSwitch.imgpath=imgpath;
			startActivity(i);
			finish();
			break;
		case R.id.img3:
			ImgSwitch.position=2;
			ImgSwitch.from=3;
			ImgSwitch.imgpath=imgpath;
			i.setClass(this, ImgSwitch.class);
			startActivity(i);
			finish();
			break;
		case R.id.bmlayout:
			i.setClass(this, HP_chose.class);
			// Both the code row and the name row open the goods picker with op_type 1.
			HP_chose.op_type = 1;
			startActivity(i);
			finish();
			break;
		case R.id.mclayout:
			i.setClass(this, HP_chose.class);
			HP_chose.op_type = 1;
			startActivity(i);
			finish();
			break;
		case R.id.plus:
			    if(num.getText().toString().equals(""))
			    {
			    	num.setText("1");
			    }else
			    {
			    	float s = Float.parseFloat(num.getText().toString());
			    	// Whole numbers are incremented as ints so "2" becomes "3" rather than "3.0",
			    	// while "2.5" becomes "3.5". Empty text becomes "1".
			    	if(Math.round(s)-s==0)
			    	{
			    		num.setText(String.valueOf(((int)s)+1));
			    	}else
			    	{
			    		num.setText(String.valueOf(s+1));
			    	}
			    }
			break;
		case R.id.dec:
			if(num.getText().toString().equals(""))
		    {
		    	num.setText("1");
		    }else
		    {
		    	float s = Float.parseFloat(num.getText().toString());
		    	// Decrementing happens only while the value is above 0. Empty text is set to "1",
		    	// the same as plus.
		    	if(s>0)
		    	{
		    		if(Math.round(s)-s==0)
			    	{
			    		num.setText(String.valueOf(((int)s)-1));
			    	}else
			    	{
			    		num.setText(String.valueOf(s-1));
			    	}
		    	}
		    }
			break;
		case R.id.prev:
			if(prev_list.size()!=0){
				// Entering history from a fresh item jumps to the newest entry. Later presses step
				// back and stop at 0. A stale pos beyond the list snaps to the last entry. For
				// example, with size 3 the sequence is -1, 2, 1, 0, 0.
				if(pos==-1){
					pos=prev_list.size()-1;	
				}else{
					if(pos<prev_list.size()){
						pos=pos-1<0?0:pos-1;
					}else{
						pos=prev_list.size()-1;
					}
				}
				id=(String)prev_list.get(pos).get("hpid");
				ls=dm.Gethp(hpColumns,id);
				setTextView();
				// The saved counted and book quantities replace what setTextView loaded from the
				// record.
				num.setText((String)prev_list.get(pos).get("msl"));
				zs.setText((String)prev_list.get(pos).get("before_num"));
			}
			break;
		case R.id.next:
			// Next works only while browsing history. Stepping past the newest entry leaves
			// history and shows the head of the check list.
			if(pos!=-1){
				if(pos>=prev_list.size()-1){
					pos=-1;
					position=0;
					ls2=dm_ck.Gt_CheckList(new String[]{"hpid"},Check_chose.djid,"4");
					if(ls2.size()!=0){
						if(ls2.size()>position)
						{
				    	 id=(String)ls2.get(position).get("hpid");
						}else
						{
				    	position=0;
				    	id=(String)ls2.get(position).get("hpid");
						}
						ls=dm.Gethp(hpColumns,id);
						setTextView();
					}else
					{
						initView();
					}
					break;
				}
				pos+=1;
				id=(String)prev_list.get(pos).get("hpid");
				ls=dm.Gethp(hpColumns,id);
				setTextView();
				num.setText((String)prev_list.get(pos).get("msl"));
				zs.setText((String)prev_list.get(pos).get("before_num"));
			}
			break;
	}
}
/**
 * -1 means no history entry is shown; otherwise it indexes prev_list.
 */
int pos=-1;
String before_num,msl,bar;
/**
 * Static, so recent counts survive the finish-and-restart navigation. Each map holds hpid, msl
 * (counted) and before_num (book quantity).
 */
public static List<Map<String, Object>> prev_list = new ArrayList<Map<String, Object>>();
String[] hpColumns={"hpmc","hpbm","hptm","ggxh","CurrKC","jldw","hpsx","hpxx","sccs","bz","rkckj","ckckj","ckckj2","jldw2","bignum","res1","res2","res3","lbs","imgpath"};
/**
 * Column order must match the value array built in init's add-to-list dialog.
 */
String[] movedFields={"hpid","bzkc","mid","mvdType"};
ScrollView scroll;
DataBaseCheckMethod dm_ck=new DataBaseCheckMethod(this);
DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
float snum=0,znum=0;
NumberWatcher numberWatcher = new NumberWatcher();

String spath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/drareno/img/";
private View.OnTouchListener edittouch = new View.OnTouchListener() { 
	public boolean onTouch(View v, MotionEvent event) {
		
         if(event.getAction()==MotionEvent.ACTION_DOWN){
        	 num.setText("");
         }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
    }
};
/**
 * Deletes the order header once it has no detail rows. Otherwise it stores a summary of row count,
 * profit amount and loss amount joined by "A"; for example, 12 rows, 3 and 2 give "12A3A2".
 */
public void update_moved_check(String mid)
{
	List<Map<String, Object>> lss;
	lss=dm_op.Gt_Moved(mid, new String[]{"hpd_id"});
	if(lss.size()==0)
	{
		dm_op.Del_Movem(mid);
	}else
	{
		String details = String.valueOf(lss.size())+"A"+dm_ck.GtAmount_profit(mid)+"A"+dm_ck.GtAmount_lose(mid);
		dm_op.Update_MoveM(details,mid);
	}
}
}
