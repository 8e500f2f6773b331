/*
 * Shows a dialog of check boxes preloaded from a boolean array, then reads their states back into
 * a new array laid out by the same indexes. showDialog inflates the layout and stores the boxes
 * and buttons in fields, and Gt_checked later reads those fields. The two calls share that state
 * and must run in that order. The confirm and cancel buttons are public so that other code can act
 * on them.
 */
package com.drareno.ckol.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.drareno.ckol.R;

public class ChoseDialog {
	AlertDialog.Builder builder;
	AlertDialog dialog;
	/**
	 * All of these are null until showDialog runs, and each call to it replaces them with the
	 * boxes of a newly inflated layout.
	 */
	CheckBox tm, mc, gg, dw, sx, xx, sccs, bz, dw2, bignum, kc, rkckj,
			ckckj, res1, res2, res3, lb,bm;
	public Button choseok, chosecancel;
	Context context;

	public ChoseDialog(Context context) {
		this.context = context;
	}

	/**
	 * bols needs at least 19 entries, since indexes 1 to 18 are read. A shorter array throws
	 * ArrayIndexOutOfBoundsException before the dialog is shown.
	 */
	public void showDialog(boolean[] bols) {

		// Every call inflates a fresh view, so nothing checked in an earlier dialog carries over
		// except through bols.
		View contentView = LayoutInflater.from(context).inflate(R.layout.chosedialog, null);
		tm = (CheckBox) contentView.findViewById(R.id.tm);
		bm = (CheckBox) contentView.findViewById(R.id.bm);
		mc = (CheckBox) contentView.findViewById(R.id.mc);
		gg = (CheckBox) contentView.findViewById(R.id.gg);
		dw = (CheckBox) contentView.findViewById(R.id.dw);
		lb = (CheckBox) contentView.findViewById(R.id.lb);
		sx = (CheckBox) contentView.findViewById(R.id.sx);
		xx = (CheckBox) contentView.findViewById(R.id.xx);
		sccs = (CheckBox) contentView.findViewById(R.id.sccs);
		bz = (CheckBox) contentView.findViewById(R.id.bz);
		dw2 = (CheckBox) contentView.findViewById(R.id.dw2);
		bignum = (CheckBox) contentView.findViewById(R.id.bignum);
		kc = (CheckBox) contentView.findViewById(R.id.kc);
		rkckj = (CheckBox) contentView.findViewById(R.id.rkckj);
		ckckj = (CheckBox) contentView.findViewById(R.id.ckckj);
		res1 = (CheckBox) contentView.findViewById(R.id.res1);
		res2 = (CheckBox) contentView.findViewById(R.id.res2);
		res3 = (CheckBox) contentView.findViewById(R.id.res3);

		// lb reads index 18. bm is not set from bols and keeps its layout default.
		tm.setChecked(bols[1]);
		mc.setChecked(bols[2]);
		gg.setChecked(bols[3]);
		dw.setChecked(bols[4]);
		sx.setChecked(bols[5]);
		xx.setChecked(bols[6]);
		sccs.setChecked(bols[7]);
		bz.setChecked(bols[8]);
		dw2.setChecked(bols[9]);
		bignum.setChecked(bols[10]);
		kc.setChecked(bols[11]);
		rkckj.setChecked(bols[12]);
		ckckj.setChecked(bols[13]);
		res1.setChecked(bols[14]);
		res2.setChecked(bols[15]);
		res3.setChecked(bols[16]);
		lb.setChecked(bols[18]);
		// No listeners are set on these buttons here, so a click does nothing unless other code
		// attaches one through the public fields after this method returns.
		choseok = (Button) contentView.findViewById(R.id.choseok);
		chosecancel = (Button) contentView.findViewById(R.id.chosecancel);

		builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		dialog = builder.show();

	}

	/**
	 * Returns a new 19-entry array with index 0 always false. Index 17 holds bm and 18 holds lb.
	 * Throws NullPointerException before showDialog has run.
	 */
	public boolean[] Gt_checked() {
		// Entries are filled by index, matching showDialog for indexes 1 to 16 and 18. For
		// example, if only tm and lb are checked, the result is true at 1 and 18 and false
		// everywhere else.
		boolean[] bols = new boolean[19];
		bols[1] = tm.isChecked();
		bols[2] = mc.isChecked();
		bols[3] = gg.isChecked();
		bols[4] = dw.isChecked();
		bols[5] = sx.isChecked();
		bols[6] = xx.isChecked();
		bols[7] = sccs.isChecked();
		bols[8] = bz.isChecked();
		bols[9] = dw2.isChecked();
		bols[10] = bignum.isChecked();
		bols[11] = kc.isChecked();
		bols[12] = rkckj.isChecked();
		bols[13] = ckckj.isChecked();
		bols[14] = res1.isChecked();
		bols[15] = res2.isChecked();
		bols[16] = res3.isChecked();
		bols[17] = bm.isChecked();
		bols[18] = lb.isChecked();
		return bols;
	}

	/**
	 * Throws NullPointerException before showDialog, since dialog is only assigned there.
	 */
	public void dismiss() {
		dialog.dismiss();
	}
}
