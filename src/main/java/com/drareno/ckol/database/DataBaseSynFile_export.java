/*
 * Exports warehouse data from the app's SQLite store in three ways. Output_DJ appends inbound,
 * outbound and stock-count documents from a date range to a GB2312 text file. Each document is one
 * bracketed header followed by key=value lines and tab-separated detail rows. Output_DW and Output
 * write the chosen partner or goods records to a one-sheet Excel workbook through jxl, each inside
 * its own database transaction. Output_DJ sets the path field, and writeFile and its helpers write
 * to that path, so Output_DJ must assign it before they run.
 */
package com.drareno.ckol.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.drareno.ckol.Export_DJ;
import com.drareno.ckol.Export_DW;
import com.drareno.ckol.Export_hp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class DataBaseSynFile_export {
	SQLiteDatabase db;
	/**
	 * Default goods headers, paired by index with name_db; Output replaces entries 15 to 17 with
	 * the custom field names and any entry whose Export_hp label is non-empty.
	 */
	String[] name = {"货品ID","货品编号","条形码","货品名称","规格型号","计量单位","货品上限","货品下限","生产厂商","备注","换算单位","换算比例","库存数量","入库参考价","出库参考价","自定义字段1","自定义字段2","自定义字段3","货品类型"};
	String[] name_db = {"id","hpbm","hptm","hpmc","ggxh","jldw","hpsx","hpxx","sccs","bz","jldw2","bignum","CurrKC","rkckj","ckckj","res1","res2","res3","lbs"};
	
	/**
	 * Partner headers, paired by index with name_db_cp; Output_DW replaces entries whose Export_DW
	 * label is non-empty, and the change stays on this instance.
	 */
	String[] name_cp = {"单位名称","地址","传真","邮编","网址","默认联系人","手机","联系电话","QQ","邮件","备注"};
	String[] name_db_cp = {"dwName","addr","fax","yb","net","lxr","phone","tel","qq","email","bz"};
	/**
	 * Header columns for each document: hpm_id links it to its detail rows, and mvdh becomes the
	 * bracketed document number.
	 */
	String[] searchColumns = new String[]{"hpm_id","mvdh","dwName","bz","jbr","actType"};
	/**
	 * Detail columns are quantity, goods id, unit price and total; hpid is turned into the goods
	 * code through hpColumns.
	 */
	String[] movedColumns = new String[]{"msl","hpid","dj","zj"};
	String[] hpColumns = new String[]{"hpbm","hptm"};
	/**
	 * Filled in step by Output, so index k of list and list_db describe the same sheet column.
	 */
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> list_db = new ArrayList<String>();
	List<Map<String,Object>> ls = null;
	List<Map<String,Object>> ls1 = null;
	List<Map<String,Object>> ls2 = null;
	List<Map<String,Object>> ls3 = null;
	List<Map<String,Object>> lss = null;
	List<Map<String,Object>> lis = null;
	private int flag;
	private Context mcontext;//建立一个上下文的全局变量
	DataBaseMethod dm;
	DataBaseOperateMethod dm_op;
	private int isonly = 0;
	/**
	 * Target of writeFile; it stays null until Output_DJ assigns it.
	 */
	private String path;
	
	//构造函数
	public DataBaseSynFile_export(Context context, int flag) {
		this.mcontext = context;
	    this.flag = flag;
	    dm = new DataBaseMethod(mcontext);
	    dm_op = new DataBaseOperateMethod(mcontext);
	}
	
	/**
	 * Returns 0 after writing every selected document, or 1 when no checked category has a
	 * document in the range; in that case the file is not touched.
	 */
	public int Output_DJ(String path, String sdate, String edate, int isonly)
	{
		this.isonly = isonly;
		this.path = path;
		
		// Starting with empty lists lets the loop for an unchecked category run zero times instead
		// of failing on null.
		lss = new ArrayList<Map<String, Object>>();
		ls = new ArrayList<Map<String, Object>>();
		ls1 = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		
		int type = 0;
		
		// type is -1 when Export_DJ.c4 is set and 0 otherwise, and the same value goes to all
		// three searches.
		if(Export_DJ.c4 == true)
			type = -1;
		else
			type = 0;
		
		boolean iszero = false;
		
		//入库，出库，盘点
		if(Export_DJ.c1 == true)
			ls1 = dm_op.search_DJ_date(sdate, edate, searchColumns, 1, type);
		if(Export_DJ.c2 == true)
			ls2 = dm_op.search_DJ_date(sdate, edate, searchColumns, 2, type);
		if(Export_DJ.c3 == true)
			ls3 = dm_op.search_DJ_date(sdate, edate, searchColumns, 0, type);
		
		// iszero is set when at least one checked category returned one or more documents.
		if((Export_DJ.c1 == true && ls1.size()!= 0) || (Export_DJ.c2 == true && ls2.size() != 0) || (Export_DJ.c3 == true && ls3.size()!= 0))
		{
			iszero = true;
		}
		
		// The version line is written once, ahead of all document blocks; the blocks then follow
		// in the order inbound, outbound, stock count.
		if(iszero)
		{
			//写入当前版本号
			writeVersion();
			
			if(ls1.size() != 0)
			{
				// Each inbound block holds the [入库-mvdh] header, then partner, type, handler, the
				// warehouse from Export_DJ.sck and the note, then a bare 明细= line and one line per
				// detail row.
				for(int i = 0 ;i<ls1.size();i++)
				{
					//写入标号
					writeR((String) ls1.get(i).get("mvdh"));
	
					//往来单位
					writeFile("往来单位="+(String) ls1.get(i).get("dwName"));
					writeFile("类型=" + (String) ls1.get(i).get("actType"));
					writeFile("经办人="+(String) ls1.get(i).get("jbr"));
					writeFile("仓库="+ Export_DJ.sck);//仓库 
					writeFile("备注="+(String) ls1.get(i).get("bz"));
					writeFile("明细=");//明细
					//子表数据
					ls = dm_op.Gt_Moved((String) ls1.get(i).get("hpm_id"), movedColumns);
					for(int j = 0; j<ls.size();j++)
					{
						//获取货品编号
						lss = dm.Gethp(hpColumns,(String) ls.get(j).get("hpid"));
						// A missing price or total is written as 0, so every line keeps four
						// fields; for example, code A01 with quantity 5 and no price gives
						// A01\t5\t0\t0.
						String dj = (String) ls.get(j).get("dj");
						String zj = (String) ls.get(j).get("zj");
						if(dj == null || dj.equals("")) dj = "0";
						if(zj == null || zj.equals("")) zj = "0";
						
						// Only the first row returned by Gethp supplies the goods code.
						String btm = (String) lss.get(0).get("hpbm");
						writeFile(btm + "\t" + (String) ls.get(j).get("msl") + "\t" + dj + "\t"+zj);
					}
					
					// Each document is flagged only after its block has been written. A write error
					// in writeFile throws, so the documents not written stay unflagged.
					dm_op.Update_DJtype((String) ls1.get(i).get("hpm_id"));
				}	
			}
			
			if(ls2.size() != 0)
			{
				// Outbound blocks use the same layout as inbound ones, under a [出库-mvdh] header.
				for(int i = 0 ;i<ls2.size();i++)
				{
					//写入标号
					writeE((String) ls2.get(i).get("mvdh"));
	
					//往来单位
					writeFile("往来单位="+(String) ls2.get(i).get("dwName"));
					writeFile("类型=" + (String) ls2.get(i).get("actType"));
					writeFile("经办人="+(String) ls2.get(i).get("jbr"));
					writeFile("仓库="+Export_DJ.sck);//仓库 
					writeFile("备注="+(String) ls2.get(i).get("bz"));
					writeFile("明细=");//明细
					//子表数据
					ls = dm_op.Gt_Moved((String) ls2.get(i).get("hpm_id"), movedColumns);
					for(int j = 0; j<ls.size();j++)
					{
						//获取货品编号
						lss = dm.Gethp(hpColumns, (String) ls.get(j).get("hpid"));
						String dj = (String) ls.get(j).get("dj");
						String zj = (String) ls.get(j).get("zj");
						if(dj == null || dj.equals("")) dj = "0";
						if(zj == null || zj.equals("")) zj = "0";
						String btm = (String) lss.get(0).get("hpbm");
						writeFile(btm + "\t" + (String) ls.get(j).get("msl") + "\t" + dj + "\t"+zj);
					}
					
					dm_op.Update_DJtype((String) ls2.get(i).get("hpm_id"));
				}
			}
			
			if(ls3.size() != 0)
			{
				// Stock-count blocks leave out partner and type, and their detail lines carry only
				// code and quantity.
				for(int i = 0 ;i<ls3.size();i++)
				{
					//写入标号
					writeP((String) ls3.get(i).get("mvdh"));
	
					writeFile("经办人="+(String) ls3.get(i).get("jbr"));
					writeFile("仓库="+Export_DJ.sck);//仓库 
					writeFile("备注="+(String) ls3.get(i).get("bz"));
					writeFile("明细=");//明细
					//子表数据
					ls = dm_op.Gt_Moved((String) ls3.get(i).get("hpm_id"), movedColumns);
					for(int j = 0; j<ls.size();j++)
					{
						//获取货品编号
						lss = dm.Gethp(hpColumns, (String) ls.get(j).get("hpid"));
						String btm = (String) lss.get(0).get("hpbm");
						writeFile(btm + "\t" + (String) ls.get(j).get("msl"));
					}
					
					dm_op.Update_DJtype((String) ls3.get(i).get("hpm_id"));
				}
			}
			
			return 0;
		}
		else//当前时间段没有单据
		{
			// No file is created or written when the range holds no selected documents.
			return 1;
		}
	}
	
	/**
	 * 往来单位导出函数
	 * @param filename--文件名称
	 * @param ls--导出数据
	 */
	public int Output_DW(String filename,List<Map<String,Object>> ls)
	{
		lis = new ArrayList<Map<String, Object>>();
		
		//设置导出列
		String[] dw = {Export_DW.smc,Export_DW.saddr,Export_DW.sfax,Export_DW.syb,Export_DW.snet,
    			Export_DW.slxr,Export_DW.sphone,Export_DW.stel,Export_DW.sqq,Export_DW.semail,Export_DW.sbz};
		for(int i = 0; i<dw.length;i++)
		{
			// A blank label keeps the header that is already there, which may be one set by an
			// earlier call.
			if(!dw[i].equals("")) name_cp[i] = dw[i];
		}
		File ff = new File(filename);
		// When the file does not exist yet, the parent directories are created first;
		// createWorkbook then creates the file, or replaces it if present.
		if(!ff.exists())
		{
			String new_path = filename.substring(0,filename.lastIndexOf("/"));
			File f = new File(new_path);
			f.mkdirs();//建立路径
		}
        
		// A separate connection is opened so that all per-record reads share one transaction;
		// finally ends and closes it on every path.
		DataBaseImport data = new DataBaseImport(mcontext, "strorage_moblie_ol.db", null, 1);
        db = data.getWritableDatabase();
		db.beginTransaction(); //手动设置开始事务
		try{
			WritableWorkbook book = Workbook.createWorkbook(new File(filename));
			// 参数0表示这是第一页 
			WritableSheet sheet1 = book.createSheet("往来单位表", 0); 
			for(int j= 0;j<name_cp.length;j++)
			{
				Label label = new Label(j,0,name_cp[j]);
				sheet1.addCell(label);
			}		
			
			for(int i = 0; i<ls.size(); i++){
				// Each partner is fetched by the id from the caller's list and written to row i+1,
				// because row 0 holds the headers.
				lis = dm_op.Gt_cp(0,name_db_cp,(String) ls.get(i).get("id"), db);
				for(int c = 0; c<name_db_cp.length;c++)
				{
					Label label = new Label(c,i+1,(String) lis.get(0).get(name_db_cp[c]));
					sheet1.addCell(label);
				}
			}
			
			book.write();
			book.close();
			
			// This is reached only after the workbook is written and closed, so any exception
			// leaves the transaction unmarked, endTransaction rolls it back and the method returns
			// -1.
			db.setTransactionSuccessful(); //设置事务标志为成功，当结束事务时就会提交事务
		 }
		 catch (Exception e) {
			e.printStackTrace();
			return -1;
		 }
		 finally
	     {
			
			 db.endTransaction(); //处理完成
			 db.close();
		 }
		return 0;
	}
	
	/**
	 * 货品列表导出函数
	 * @param filename--文件名称
	 * @param ls--导出数据
	 */
	public int Output(String filename,List<Map<String,Object>> ls)
	{
		lis = new ArrayList<Map<String, Object>>();
		
		//设置导出列
		String[] dw = {Export_hp.shpid,Export_hp.sbm,Export_hp.stm,Export_hp.smc,Export_hp.sgg,Export_hp.sdw,
    			Export_hp.ssx,Export_hp.sxx,Export_hp.ssccs,Export_hp.sbz,Export_hp.sdw2,Export_hp.sbignum,
    			Export_hp.skc,Export_hp.srkckj,Export_hp.sckckj,Export_hp.sres1,Export_hp.sres2,Export_hp.sres3,
    			Export_hp.slb};
		
		DataBaseCheckMethod dm_ck  = new DataBaseCheckMethod(mcontext);
		// Custom names come from entries 0, 1 and 2 of Gt_Res, one entry per field; a null or
		// empty name falls back to 扩展字段n.
		List<Map<String,Object>> list_res = dm_ck.Gt_Res();
		if(list_res.size() != 0)
		{
			String resName1 = (String) list_res.get(0).get("自定义字段1");
			if(resName1 == null || resName1.equals("")) name[15] = "扩展字段1";
			else
				name[15] = (String) list_res.get(0).get("自定义字段1");
			
			String resName2 = (String) list_res.get(1).get("自定义字段2");
			if(resName2 == null || resName2.equals("")) name[16] = "扩展字段2";
		    else
		    	name[16] = (String) list_res.get(1).get("自定义字段2");
			
			String resName3 = (String) list_res.get(2).get("自定义字段3");
			if(resName3 == null || resName3.equals("")) name[17] = "扩展字段3";
		    else
		    	name[17] = (String) list_res.get(2).get("自定义字段3");
		}
		
		// Export_hp labels are applied after the custom names, so a non-empty label overrides
		// both.
		for(int i = 0; i<dw.length;i++)
		{
			if(!dw[i].equals("")) name[i] = dw[i];
			
			if(i == 0)
			{
				if(Export_hp.chose[0])
				{
					list.add(name[i]);
					list_db.add(name_db[i]);
				}
			}
			else if(i == 1)
			{
				// Column 1 follows chose[17] and column 18 follows chose[18]. Column i for 2 <= i < 18
				// follows chose[i-1], so column 2 uses chose[1].
				if(Export_hp.chose[17])
				{
					list.add(name[i]);
					list_db.add(name_db[i]);
				}
			}
			else
			{
				if(Export_hp.chose[i == 18 ? 18 : i-1])
				{
					list.add(name[i]);
					list_db.add(name_db[i]);
				}
			}
				
		}
		
		// ss is list_db as an array; it fixes the column order for both the query and the cell
		// positions.
		String[] ss = new String[list_db.size()];
		for(int k = 0;k < ss.length;k++)
			ss[k] = list_db.get(k);
		
		File ff = new File(filename);
		if(!ff.exists())
		{
			String new_path = filename.substring(0,filename.lastIndexOf("/"));
			File f = new File(new_path);
			f.mkdirs();//建立路径
		}
        
		DataBaseImport data = new DataBaseImport(mcontext, "strorage_moblie_ol.db", null, 1);
        db = data.getWritableDatabase();
		db.beginTransaction(); //手动设置开始事务
		try{
			WritableWorkbook book = Workbook.createWorkbook(new File(filename));
			// 参数0表示这是第一页 
			WritableSheet sheet1 = book.createSheet("货品列表", 0); 
			for(int j= 0;j<list.size();j++)
			{
				Label label = new Label(j,0,list.get(j));
				sheet1.addCell(label);
			}		
			
			for(int i = 0; i<ls.size(); i++){
				// Each goods row is read with only the chosen columns, then Update_HPtype marks it
				// in the same transaction, so the marks are rolled back if the export fails.
				lis = dm.Gethp_export(ss,(String) ls.get(i).get("id"), db);
				for(int c = 0; c<ss.length;c++)
				{
					Label label = new Label(c,i+1,(String) lis.get(0).get(ss[c]));
					sheet1.addCell(label);
				}
				dm.Update_HPtype((String) ls.get(i).get("id"), db);
			}
			
			book.write();
			book.close();
			
			db.setTransactionSuccessful(); //设置事务标志为成功，当结束事务时就会提交事务
		 }
		 catch (Exception e) {
			e.printStackTrace();
			return -1;
		 }
		 finally
	     {
			
			 db.endTransaction(); //处理完成
			 db.close();
		 }
		return 0;
	}
	
	/**
	 * 文件写入逻辑
	 * @param s
	 */
	public void writeFile(String s)
	{
		// Each call opens the file in append mode, writes one line ended by \n and closes it.
		try {
			File file = new File(path);
			if(!file.exists())
			{
				String new_path = path.substring(0,path.lastIndexOf("/"));
				File f = new File(new_path);
				f.mkdirs();//建立路径
			}
			// GB2312 decides the bytes written for the Chinese keys and headers, so whatever reads
			// the file must use the same encoding.
			Writer out = new OutputStreamWriter(new FileOutputStream(file,true),"GB2312");
			try {
				out.write( s + "\n");
			} finally {
				out.close();
			}
					
		} catch (IOException e) {
			// An IOException is wrapped unchecked, which ends the Output_DJ loop before that
			// document's Update_DJtype runs.
			throw new RuntimeException(e);
		}
	}
	
	private void writeR(String mvdh)
	{
		// Block headers take the form [type-mvdh], so document 0012 gives [入库-0012].
		writeFile("[入库-"+mvdh+"]");
	}
	private void writeE(String mvdh)
	{
		
		writeFile("[出库-"+mvdh+"]");
	}
	private void writeP(String mvdh)
	{
		
		writeFile("[盘点-"+mvdh+"]");
	}
	
	/**
	 * 写入当前版本号
	 */
    private void writeVersion()
    {
    	// Looks up the app's own package to read its versionName, which becomes the file's first
    	// line of each export.
    	PackageInfo info = null;
		try {
			PackageManager manager = mcontext.getPackageManager();// 获取包的管理者
			info = manager.getPackageInfo(mcontext.getPackageName(), 0); // 获取清单文件，依靠上下文对象获取   
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    			
		String version = info.versionName;
		
		writeFile(version);
    }
    	
		
}
