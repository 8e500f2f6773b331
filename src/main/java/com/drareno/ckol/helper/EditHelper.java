package com.drareno.ckol.helper;

public class EditHelper {

	/**
	 * 去掉首尾空格
	 * @param str
	 * @return
	 */
	public String cutString(String str) {
		return str.trim();
	}

	/**
	 * 起始编号左补0到位数，如("12","4")得"0012"；负数返回"fu"，起始编号长于位数返回"chang"
	 * @param start 起始编号
	 * @param ws 位数
	 * @return
	 */
	public String GtDH_zore(String start, String ws) {
		if (start.startsWith("-") || ws.startsWith("-")) {
			return "fu";
		}
		int len = Integer.parseInt(ws);
		if (start.length() > len) {
			return "chang";
		}
		String s = start;
		while (s.length() < len) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * 保存单据后计数从哪里接着走：存的日期不是今天时，initDH已从1重新编号，所以从"1"接着走
	 * @param start 存的起始编号
	 * @param date 存的日期（空表示从未保存）
	 * @param today 今天
	 * @return
	 */
	public String GtStart(String start, String date, String today) {
		return date.equals("") || date.equals(today) ? start : "1";
	}
}
