/*
 * Holds a job search's filter choices, each a CodeInfo pairing a code with its display label, with
 * defaults set in place; it is Serializable, so it can be stored as an extra.
 */
package com.hr1288.android.activity;

import com.hr1288.android.domain.CodeInfo;

import java.io.Serializable;

class SearchParams implements Serializable {
	private static final long serialVersionUID = 4622095461284982636L;
	// 关键字搜索类型
	public CodeInfo keytype = new CodeInfo("0", "全文");
	// 地区
	public CodeInfo location = new CodeInfo("2008", "深圳市");
	// 行业
	public CodeInfo industry = new CodeInfo("0", "不限");
	// 职能
	public CodeInfo jobfunction = new CodeInfo("", "不限");
	// 关键字
	public String keyword = "";
	// 发布时间
	public CodeInfo pubdate = new CodeInfo("0", "不限");
}
