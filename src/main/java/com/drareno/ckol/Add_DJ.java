/*
 * Screen for creating one inbound (op_type 0) or outbound (op_type 1) stock document. It holds
 * header fields (number, unit, handler, remark, type) and an item list kept in the static ls,
 * which is shared with the item and detail screens. Before opening a sub-screen, saveView copies
 * the header texts into static strings and the screen finishes; a later launch with extra "save" =
 * 1 restores them through setView. Confirming writes one tb_movem row, one tb_moved row per item
 * and each item's new stock, then advances the day's number counter in the "MyDB" preferences.
 */
package com.drareno.ckol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.ckol.database.DataBaseCheckMethod;
import com.drareno.ckol.database.DataBaseOperateMethod;
import com.drareno.ckol.helper.CheckEditWatcher;
import com.drareno.ckol.helper.EditHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both image buttons and every tappable layout; onClick
 * dispatches on the view id.
 */
public class Add_DJ extends Activity implements View.OnClickListener {
	ImageButton back, ok;
	TextView title, type, hptotal, total, date2, dh, dw;
	AutoCompleteTextView jbr;
	EditText bz;
	LinearLayout djlayout, dwlayout, addlayout, addedlayout, dhlayout,
			jbrlayout, typelayout;
	/**
	 * Item rows of the document being edited, read with the keys "id", "num", "before_num",
	 * "before_je", "dj" and "zj". It is static, so it outlives this instance across the
	 * finish-and-restart trips; it is emptied only on save or on a confirmed exit.
	 */
	public static List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> ls2, ls3;
	String DH;
	String DW;
	String djid;
	SimpleDateFormat formatter, formatter2, formatter3;
	/**
	 * Static so the direction survives relaunches whose intent carries no "op_type" extra; 0 means
	 * inbound and 1 means outbound.
	 */
	public static int op_type;
	/**
	 * Snapshot of the header texts, written by saveView and read back by setView and init.
	 */
	public static String sdh;
	public static String sdw;
	public static String sjbr;
	public static String sbz;
	public static String shptotal;
	public static String stotal;
	public static String stype;
	CheckEditWatcher cked = new CheckEditWatcher();
	EditHelper edhelper = new EditHelper();
	DataBaseOperateMethod dm_op = new DataBaseOperateMethod(this);
	/**
	 * Column order must match, position by position, the value arrays built in saveData.
	 */
	String[] movemColumns = new String[] { "mvdh", "mvdt", "dwName", "jbr",
			"bz", "mType", "DJType", "hpDetails", "actType" };
	String[] movedColumns = new String[] { "hpid", "mid", "mvddt", "msl",
			"mvdType", "mvddh", "bzkc", "azkc", "mvddirect", "bkcje", "dj",
			"zj", "dactType" };
	/**
	 * Sum of the items' "zj" values, accumulated in init; saveData stores it as the third part of
	 * the details string.
	 */
	private float zje = 0;
	DataBaseCheckMethod dm_ck = new DataBaseCheckMethod(this);//初始化数据库查询操作方法类

	String dt;
	SharedPreferences bp, sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.rukudj);
		initControl();
		init();

	}

	public void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (ImageButton) findViewById(R.id.ok);
		title = (TextView) findViewById(R.id.title);
		type = (TextView) findViewById(R.id.type);
		hptotal = (TextView) findViewById(R.id.hp_total);
		total = (TextView) findViewById(R.id.total);
		date2 = (TextView) findViewById(R.id.date);
		dh = (TextView) findViewById(R.id.dh);
		dw = (TextView) findViewById(R.id.dw);
		jbr = (AutoCompleteTextView) findViewById(R.id.jbr);
		bz = (EditText) findViewById(R.id.bz);
		typelayout = (LinearLayout) findViewById(R.id.typelayout);
		djlayout = (LinearLayout) findViewById(R.id.djlayout);
		dwlayout = (LinearLayout) findViewById(R.id.dwlayout);
		dhlayout = (LinearLayout) findViewById(R.id.dhlayout);
		jbrlayout = (LinearLayout) findViewById(R.id.jbrlayout);
		addlayout = (LinearLayout) findViewById(R.id.addhp);
		addedlayout = (LinearLayout) findViewById(R.id.added);
		bz.addTextChangedListener(cked);// 设置控件监听
		jbr.addTextChangedListener(cked);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		djlayout.setOnClickListener(this);
		dwlayout.setOnClickListener(this);
		dhlayout.setOnClickListener(this);
		jbrlayout.setOnClickListener(this);
		addlayout.setOnClickListener(this);
		addedlayout.setOnClickListener(this);
		typelayout.setOnClickListener(this);

		// 自动填充框加入历史搜索功能，获取以'分割的经办人历史记录，并作为AutoCompleteTextView的数据提示列表
		sp = getSharedPreferences("edit_history", MODE_PRIVATE);
		String hystoryString[] = Gt_history();
		if (hystoryString != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, hystoryString);
			jbr.setAdapter(adapter);// 设置数据提示列表适配器
			jbr.setThreshold(1);// 指定输入多少个字符系统开始提示
			// Showing the dropdown on focus lets the history appear before any character is typed;
			// the listener is attached only when some history exists.
			jbr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					}
				}
			});
		}
	}

	public void init() {
		// Holds the numbering settings ("ws", "qbh", "dh_pref") and, for each direction, a counter
		// and the yyyyMMdd date it was last saved on.
		bp = this.getSharedPreferences("MyDB", MODE_PRIVATE);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter2 = new SimpleDateFormat("yyyyMMdd");
		formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		// 获取当前时间
		dt = formatter.format(new Date(System.currentTimeMillis()));
		date2.setText(dt);
		// 获取启动方式和单号信息
		Intent intent = this.getIntent();
		// The -1 default tells an absent extra apart from a real 0; when it is absent, the op_type
		// left from the previous launch stays in force.
		if (intent.getIntExtra("op_type", -1) != -1) {
			op_type = intent.getIntExtra("op_type", 0);
		}
		switch (op_type) {
		case 0:
			// -----判断单号生效偏好设置
			Boolean dh_pref = bp.getBoolean("dh_pref", false);
			if (dh_pref) {
				dh.setText(initDH("R"));
			}
			title.setText("入库单据");
			break;
		case 1:
			// -----判断单号生效偏好设置
			dh_pref = bp.getBoolean("dh_pref", false);
			if (dh_pref) {
				dh.setText(initDH("C"));
			}
			title.setText("出库单据");
			break;
		}
		// 设置数据
		if (intent.getIntExtra("save", 0) == 1) {
			setView();
		}

		DH = intent.getStringExtra("dh");
		// Without an extra only the field takes sdh; the label keeps what setView or initDH put
		// there.
		if (DH == null) {
			this.DH = sdh;
		} else {
			dh.setText(DH);
		}

		DW = intent.getStringExtra("dw");
		if (DW == null) {
			this.DW = sdw;
		} else {
			dw.setText(DW);
		}

		// Recomputes the totals from ls, replacing any restored hptotal and total. Every "num"
		// must parse as a float. Example: nums "2.5" and "1.5" give zs 4.0, shown as "4"; "2.5"
		// and "1.0" give 3.5, shown as "3.5".
		if (ls.size() != 0) {
			float zs = 0;
			hptotal.setText(String.valueOf(ls.size()));
			for (int i = 0; i < ls.size(); i++) {
				zs = zs
						+ Float.parseFloat((String) ls.get(i).get("num"));
			}
			for (int i = 0; i < ls.size(); i++) {
				String szj = (String) ls.get(i).get("zj");
				if (szj != null) {
					if (szj.equals("")) {
						szj = "0";
					}
					// zje starts at 0 for each new instance and init runs once per onCreate, so
					// the sum is not doubled.
					zje = zje + Float.parseFloat(szj);
				}

			}

			if (Math.round(zs) - zs == 0) {
				total.setText(String.valueOf((int) zs));
			} else {
				total.setText(String.valueOf(zs));
			}
		} else {
			hptotal.setText("0");
			total.setText("0");
		}
	}

	// 获取经办人历史记录
	public String[] Gt_history() {
		// Names are stored as one string joined by apostrophes, e.g. "A'B" gives ["A","B"]; with
		// nothing stored this returns null and the caller skips the adapter.
		String jbr_history = sp.getString("jbr_history", "");
		String fgf = "'";
		String history[] = null;
		if (jbr_history != null && !jbr_history.equals("")) {
			history = jbr_history.split(fgf);
		}
		return history;

	}

	// 保存经办人历史记录--最多保存5条
	public void save_history(String[] hystoryString, String jbr_history) {
		String fgf = "'";
		// The new name is put first and followed by the older entries other than itself, so a
		// repeat moves to the front: with history ["B","C"] and new name "C", it saves "C'B". An
		// empty name saves nothing.
		if (!jbr_history.equals("")) {
			String save = jbr_history;
			if (hystoryString != null) {
				for (int i = 0; i < hystoryString.length; i++) {
					if (!hystoryString[i].equals(jbr_history)) {
						save = save + fgf + hystoryString[i];
					}
				}

				// Drops the last entry once there are more than five, e.g. "F'A'B'C'D'E" becomes
				// "F'A'B'C'D".
				if (save.split(fgf).length > 5) {
					save = save.substring(0, save.lastIndexOf(fgf));
				}
				sp.edit().putString("jbr_history", save).commit();
			} else {
				sp.edit().putString("jbr_history", save).commit();
			}
		}
	}

	// 对单据列表进行处理，将hpDetails拆分为货品数量和总数两项
	public List<Map<String, Object>> handle_ls(List<Map<String, Object>> lss) {
		// Splits each "hpDetails" on "A" in place; with the format written by saveData,
		// "3A12A45.5" yields hptotal "3" and total "12", and the amount part is ignored. The same
		// list is returned.
		if (lss.size() != 0) {
			for (int i = 0; i < lss.size(); i++) {
				String details = (String) lss.get(i).get("hpDetails");
				if (details != null) {
					String[] s = details.split("A");
					lss.get(i).put("hptotal", s[0]);
					lss.get(i).put("total", s[1]);
				}
			}
			return lss;
		} else {
			return lss;
		}
	}

	public void saveData() {
		String d = dh.getText().toString();
		String time = formatter3.format(new Date(System.currentTimeMillis()));
		// Today as yyyyMMdd, compared by GtStart with the stored date when the next counter value
		// is worked out.
		String YMRQ = formatter2.format(new Date(System.currentTimeMillis()));
		String company = dw.getText().toString();
		String j = jbr.getText().toString();
		String b = bz.getText().toString();
		String t = type.getText().toString();
		// Example: 3 rows, quantity total 12 and zje 45.5 give "3A12A45.5".
		String details = hptotal.getText().toString() + "A"
				+ total.getText().toString() + "A" + String.valueOf(zje);
		// 保存经办人历史记录
		save_history(Gt_history(), j);
		switch (op_type) {
		/**
		 * 入库
		 */
		case 0:
			// 插入movem
			dm_op.insert_into("tb_movem", movemColumns, new String[] { d, time,
					company, j, b, "1", "-1", details, t });
			// Looks up the new tb_movem row by its number; the id becomes "mid" on every tb_moved
			// row written below.
			String id = dm_op.search_DJID(d);
			// 保存单据编号编码规则
			// On a new day initDH numbers from 1 again, so the counter goes on from there.
			String start = edhelper.GtStart(bp.getString("ruku_start", "1"), bp.getString("ruku_date", ""), YMRQ);
			// Stores the value one past the used counter so the next initDH proposes the following
			// number; e.g. GtStart returning "7" stores "8". The inbound default is "1", while the
			// outbound branch uses "0".
			bp.edit()
					.putString("ruku_start",
							String.valueOf(Integer.parseInt(start) + 1))
					.commit();
			bp.edit().putString("ruku_date", YMRQ).commit();
			for (int i = 0; i < ls.size(); i++) {
				String bzkc = (String) ls.get(i).get("before_num");
				String msl = (String) ls.get(i).get("num");
				// Inbound treats empty quantity, previous amount, total and previous stock as "0"
				// before parsing. New stock = before + quantity, e.g. "10" and "2.5" give "12.5"
				// and "10" and "2" give "12.0".
				if (msl.equals("")) {
					msl = "0";
				}
				String bkcje = (String) ls.get(i).get("before_je");
				if (bkcje.equals("")) {
					bkcje = "0";
				}
				String dj = (String) ls.get(i).get("dj");
				String zj = (String) ls.get(i).get("zj");
				if (zj.equals("")) {
					zj = "0";
				}
				if (bzkc.equals("")) {
					bzkc = "0";
				}
				// 计算库存，更改hp库存
				String azkc = String.valueOf(Float.parseFloat(bzkc)
						+ Float.parseFloat(msl));

				// 保存流水
				dm_op.insert_into(
						"tb_moved",
						movedColumns,
						new String[] {
								(String) ls.get(i).get("id"),
								id, time, msl, "1", d, bzkc, azkc, "1", bkcje,
								dj, zj, t });
				// 保存库存
				dm_op.Update_HPKC(
						(String) ls.get(i).get("id"),
						azkc);

			}
			break;
		/**
		 * 出库
		 */
		case 1:
			// 插入movem
			dm_op.insert_into("tb_movem", movemColumns, new String[] { d, time,
					company, j, b, "2", "-1", details, t });

			String id2 = dm_op.search_DJID(d);
			// 保存单据编号编码规则
			String s = edhelper.GtStart(bp.getString("chuku_start", "0"), bp.getString("chuku_date", ""), YMRQ);
			bp.edit()
					.putString("chuku_start",
							String.valueOf(Integer.parseInt(s) + 1)).commit();
			bp.edit().putString("chuku_date", YMRQ).commit();
			// Here only an empty "zj" is replaced, so "before_num" and "num" must already parse;
			// new stock = before − quantity, e.g. 10 − 3 gives "7.0".
			for (int i = 0; i < ls.size(); i++) {
				String bzkc = (String) ls.get(i).get("before_num");
				String msl = (String) ls.get(i).get("num");

				String bkcje = (String) ls.get(i).get("before_je");
				String dj = (String) ls.get(i).get("dj");
				String zj = (String) ls.get(i).get("zj");
				if (zj.equals("")) {
					zj = "0";
				}
				// 计算库存，更改hp库存
				String azkc = String.valueOf(Float.parseFloat(bzkc)
						- Float.parseFloat(msl));

				// 保存流水
				dm_op.insert_into(
						"tb_moved",
						movedColumns,
						new String[] {
								(String) ls.get(i).get("id"),
								id2, time, msl, "2", d, bzkc, azkc, "2", bkcje,
								dj, zj, t });
				// 保存库存
				dm_op.Update_HPKC(
						(String) ls.get(i).get("id"),
						azkc);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever branch runs; the dialog callbacks below set its target
		// later.
		Intent i = new Intent();
		switch (v.getId()) {

		case R.id.back:
			// 检查hp是否为零
			if (Integer.parseInt(hptotal.getText().toString()) == 0) {
				i.setClass(Add_DJ.this, MainActivity.class);
				startActivity(i);
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Add_DJ.this);

				// 设置Content来显示一个信息
				builder.setMessage("单据未保存,数据会丢失，是否仍要退出？");

				// 设置一个NegativeButton
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								builder.create().dismiss();
							}
						});
				// 设置一个PositiveButton
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 清空数据
								ls.clear();
								i.setClass(Add_DJ.this, MainActivity.class);
								startActivity(i);
								finish();
							}
						});

				builder.create().show();

			}

			break;
		case R.id.ok:
			// Saving needs a number and at least one item; ls is cleared after saving so the next
			// document starts empty.
			if (dh.getText().toString().equals("")) {
				Toast.makeText(Add_DJ.this, "单号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (ls.size() == 0) {
				Toast.makeText(Add_DJ.this, "请先添加货品", Toast.LENGTH_SHORT).show();
				break;
			}

			saveData();
			ls.clear();
			i.setClass(Add_DJ.this, MainActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.dhlayout:
			i.setClass(Add_DJ.this, Dh_pref.class);
			i.putExtra("dh", dh.getText().toString());
			// Header texts are saved before this screen finishes so that a later launch with
			// "save" = 1 can restore them.
			saveView();
			startActivity(i);
			finish();

			break;

		case R.id.dwlayout:
			i.setClass(Add_DJ.this, DW_chose.class);
			DW_chose.from = 0;
			saveView();
			startActivity(i);
			finish();
			break;

		case R.id.typelayout:
			// 从数据库获取入库或出库类型
			List<Map<String, Object>> lss = new ArrayList<Map<String, Object>>();
			// Type names come from the database by category ("入库类型" or "出库类型") as maps keyed
			// "dwName".
			switch (op_type) {
			case 0:
				lss = dm_ck.Gt_Type("入库类型", "dwName");
				break;
			case 1:
				lss = dm_ck.Gt_Type("出库类型", "dwName");
				break;
			}

			final String[] ss = new String[lss.size()];
			for (int n = 0; n < lss.size(); n++) {
				ss[n] = (String) lss.get(n).get("dwName");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择类型");
			// -1 preselects nothing; a choice fills the type field and closes the dialog.
			builder.setSingleChoiceItems(ss, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							type.setText(ss[which]);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		case R.id.addhp:
			// Items can be added only once the document has a number.
			if (dh.getText().toString().equals("")) {
				Toast.makeText(Add_DJ.this, "单号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			i.setClass(Add_DJ.this, Ruku_op.class);
			saveView();
			startActivity(i);
			finish();
			break;

		case R.id.added:

			i.setClass(Add_DJ.this, DJ_details.class);
			saveView();
			// Passes 1 for inbound and 2 for outbound.
			DJ_details.op = op_type + 1;
			startActivity(i);
			finish();
			break;

		}
	}

	/**
	 * 初始化单号
	 * 
	 * @param djtype
	 *            单据类型前缀
	 * @return 生成的单号
	 */
	public String initDH(String djtype) {
		// The number is djtype + today as yyyyMMdd + the "qbh" prefix + GtDH_zore(counter, "ws").
		// A "chang" result shows a toast and leaves the number empty. The stored counter is used
		// when no date is stored or when the stored date is today; on another day it restarts at
		// 1.
		String dhs = "";
		String start = "1";
		String ymrq = "";
		String ws = bp.getString("ws", "");
		String qbh = bp.getString("qbh", "");
		// op_type picks which counter and date keys are read; the letter prefix comes from the
		// caller.
		switch (op_type) {
		case 0:
			start = bp.getString("ruku_start", "");
			ymrq = bp.getString("ruku_date", "");
			break;
		case 1:
			start = bp.getString("chuku_start", "");
			ymrq = bp.getString("chuku_date", "");
			break;
		}
		String zore = "";
		// No date has been saved yet, so the stored counter is used if present and 1 otherwise.
		if (ymrq.equals("")) {
			if (start.equals("")) {
				dhs = djtype + formatter2.format(new Date(System.currentTimeMillis())) + qbh;
				start = "1";
				zore = edhelper.GtDH_zore(String.valueOf(Integer
						.parseInt(start)), ws);

				if (zore.equals("chang")){
					Toast.makeText(Add_DJ.this, "编码规则超出范围，请重新设置", Toast.LENGTH_SHORT).show();
					dhs = "";
				}
				else {
					dhs += zore;
				}
			} else {
				zore = edhelper.GtDH_zore(String.valueOf(Integer
						.parseInt(start)), ws);
				if (zore.equals("chang")) {
					Toast.makeText(Add_DJ.this, "编码规则超出范围，请重新设置", Toast.LENGTH_SHORT).show();
					dhs = "";
				}
				else {
					dhs = djtype + formatter2.format(new Date(System.currentTimeMillis())) + qbh + zore;
				}
			}
		} else {
			// 判断是否是同一天
			if (formatter2.format(new Date(System.currentTimeMillis()))
					.equals(ymrq)) {
				if (start.equals("")) {
					start = "1";
					zore = edhelper.GtDH_zore(String.valueOf(Integer
							.parseInt(start)), ws);
				} else {
					zore = edhelper.GtDH_zore(String.valueOf(Integer
							.parseInt(start)), ws);
				}
				if (zore.equals("chang")) {
					Toast.makeText(Add_DJ.this, "编码规则超出范围，请重新设置", Toast.LENGTH_SHORT).show();
					dhs = "";
				}
				else {
					dhs = djtype + formatter2.format(new Date(System.currentTimeMillis())) + qbh + zore;
				}
			} else {
				// The stored date is not today, so numbering starts again from 1.
				start = "1";
				zore = edhelper.GtDH_zore(String.valueOf(Integer
						.parseInt(start)), ws);
				if (zore.equals("chang")) {
					Toast.makeText(Add_DJ.this, "编码规则超出范围，请重新设置", Toast.LENGTH_SHORT).show();
					dhs = "";
				}
				else {
					dhs = djtype + formatter2.format(new Date(System.currentTimeMillis())) + qbh + zore;
				}
			}

		}

		// 查找单号是否存在
		while (!dm_op.check_DH(dhs)) {
			start = String.valueOf(Integer.parseInt(start) + 1);
			zore = edhelper.GtDH_zore(start, ws);
			if (zore.equals("chang")) {
				Toast.makeText(Add_DJ.this, "编码规则超出范围，请重新设置", Toast.LENGTH_SHORT).show();
				dhs = "";

			} else {
				dhs =  djtype + formatter2.format(new Date(System.currentTimeMillis())) + qbh + zore;

			}
		}

		return dhs;
	}

	public void saveView() {
		// Captures the current header texts into the statics; setView writes them back in the same
		// pairs.
		sdh = dh.getText().toString();
		sdw = dw.getText().toString();
		sjbr = jbr.getText().toString();
		sbz = bz.getText().toString();
		shptotal = hptotal.getText().toString();
		stotal = total.getText().toString();
		stype = type.getText().toString();

	}

	public void setView() {
		// hptotal and total set here are replaced afterwards in init by values computed from ls.
		dh.setText(sdh);
		dw.setText(sdw);
		jbr.setText(sjbr);
		bz.setText(sbz);
		hptotal.setText(shptotal);
		total.setText(stotal);
		type.setText(stype);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rules as the back button; returning true consumes
		// the key so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			// 检查HP数目是否零
			if (Integer.parseInt(hptotal.getText().toString()) == 0) {
				i.setClass(Add_DJ.this, MainActivity.class);
				startActivity(i);
				finish();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Add_DJ.this);

				// 设置Title的内容
				builder.setTitle("提示");
				// 设置Content来显示一个信息
				builder.setMessage("单据未保存,数据会丢失，是否仍要继续退出？");

				// 设置一个NegativeButton
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								builder.create().dismiss();
							}
						});
				// 设置一个PositiveButton
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 清空数据

								ls.clear();
								i.setClass(Add_DJ.this, MainActivity.class);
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

}
