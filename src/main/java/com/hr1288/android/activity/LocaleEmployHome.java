/*
 * Shows job listings searched by date for today and the next three days, one tab per day, each tab
 * an expandable list of parent rows with their job rows as children. Pressing a day button runs
 * onClick and then getData. getData flips to that tab's list and calls getData2 only if the list
 * is empty. getData2 snapshots tab, date and keyword, calls the LocalSearch SOAP method on a
 * worker thread, and posts the parsed rows back to the UI thread, where updateData replaces or
 * appends them. The shared fields lposition and SearDt must describe the selected tab before
 * getData2 runs, while each tab keeps its own page number, record count and load-more footer. A
 * child click opens a job detail screen, or, for rows without a job id, fetches details and shows
 * them in a dialog.
 */
package com.hr1288.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.adapter.LocalEmployAdapter;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.FixedViewFlipper;
import com.hr1288.android.view.LoadMoreView;
import com.hr1288.android.view.MyExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles both the four day buttons (onClick) and child rows of all four lists (onChildClick)
 * itself, so no separate listener objects are made for them.
 */
public class LocaleEmployHome extends UmengActivity implements
		ExpandableListView.OnChildClickListener, View.OnClickListener
{
	RadioGroup tab_rgrp;
	/**
	 * Children 0 to 3 hold the four day lists, indexed like the tab position p; child 4 is shown
	 * together with the recess_tip text.
	 */
	FixedViewFlipper ViewFlipper;
	EditText search_keyword;
	TextView recess_tip;
	/**
	 * One list per day tab, tab 0 being today; each pairs with the adapter, page number, record
	 * count and load-more view of the same digit.
	 */
	MyExpandableListView local_employ_list1, local_employ_list2,
			local_employ_list3, local_employ_list4;
	LocalEmployAdapter expandableAdapter1, expandableAdapter2,
			expandableAdapter3, expandableAdapter4;
	LayoutInflater inflater;
	RadioButton t1, t2, t3, t4;
	/**
	 * Dates in yyyy-MM-dd form, sent as SearDt for tabs 0 to 3; computed once in initTime.
	 */
	String date1, date2, date3, date4;
	/**
	 * Weekday index per tab, 0 for Sunday up to 6 for Saturday, as returned by getWeekOfDate.
	 */
	int wd1, wd2, wd3, wd4;
	/**
	 * Indexed by getWeekOfDate, so entry 0 must stay Sunday.
	 */
	String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	ProgressUtil progressUtil;
	/**
	 * Index 0 to 3 of the selected tab; getData2 copies it when a request starts, and reply
	 * handlers compare against it to see whether the user has moved to another tab.
	 */
	int lposition = 0;
	/**
	 * Date of the selected tab, set by getData before it calls getData2.
	 */
	String SearDt = "";
	String KeyWord = "";
	// 列表现有结果所用的关键字，加载更多沿用它
	String ListKeyWord = "";
	/**
	 * Page last requested for tab 0; load-more raises it before the request, and the reply
	 * handlers lower it again when that page brings nothing.
	 */
	int PageNo1 = 1;
	int PageNo2 = 1;
	int PageNo3 = 1;
	int PageNo4 = 1;
	/**
	 * Rows asked for per page; sent with every LocalSearch request.
	 */
	int PageSize = 30;
	/**
	 * RecordCount from the latest reply for each tab; compared with the number of parent rows held
	 * to decide when the footer goes.
	 */
	int scount1, scount2, scount3, scount4;
	LoadMoreView loadMoreView1, loadMoreView2, loadMoreView3, loadMoreView4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_employ);
		tab_rgrp = (RadioGroup) findViewById(R.id.tab_rgrp);
		progressUtil = new ProgressUtil(LocaleEmployHome.this);

		search_keyword = (EditText) findViewById(R.id.search_keyword);
		// The watcher only copies text into KeyWord; no request is sent while typing.
		search_keyword.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// KeyWord follows the text box on every edit, so tab switches use the current
				// text even without a press of the search button; load-more keeps ListKeyWord.
				KeyWord = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		ViewFlipper = (FixedViewFlipper) findViewById(R.id.ViewFlipper);
		// Starts on child 0, today's list, before any data arrives.
		ViewFlipper.setDisplayedChild(0);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.tab_title))
				.setText(R.string.main_tab1);
		recess_tip = (TextView) findViewById(R.id.recess_tip);
		inflater.inflate(R.layout.warm_tip_banner,
				(ViewGroup) findViewById(R.id.tab_title_right));
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		// The back view inflated above is wired to close this screen.
		Utils.goBack(getWindow().getDecorView(), new GoBack()
		{

			@Override
			public void goBack()
			{
				finish();
			}
		});
		// initTime creates t1 to t4 and initExpandableListView creates the adapters; both must run
		// before t1.performClick, which goes through onClick and getData and reads them.
		initTime();
		initExpandableListView();
		// Simulates a press on today's button so tab 0 loads at once.
		t1.performClick();
	}

	@SuppressLint("SimpleDateFormat")
	public void initTime()
	{
		// formatter1 builds the button label, formatter2 the date string sent to the server.
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		t1 = (RadioButton) findViewById(R.id.t1);
		Date date = new Date();// 获取当前的日期
		date1 = formatter2.format(date);
		// Example: on a Wednesday Calendar.DAY_OF_WEEK is 4, getWeekOfDate returns 3, and the
		// label ends with weekDaysName[3].
		wd1 = getWeekOfDate(date);
		t1.setText(formatter1.format(date) + "\n[" + weekDaysName[wd1] + "]");
		t2 = (RadioButton) findViewById(R.id.t2);
		// afterNDay measures from the current time again, not from date, so each button is n days
		// after now.
		date = afterNDay(1);
		date2 = formatter2.format(date);
		wd2 = getWeekOfDate(date);
		t2.setText(formatter1.format(date) + "\n[" + weekDaysName[wd2] + "]");
		t3 = (RadioButton) findViewById(R.id.t3);
		date = afterNDay(2);
		date3 = formatter2.format(date);
		wd3 = getWeekOfDate(date);
		t3.setText(formatter1.format(date) + "\n[" + weekDaysName[wd3] + "]");
		t4 = (RadioButton) findViewById(R.id.t4);
		date = afterNDay(3);
		date4 = formatter2.format(date);
		wd4 = getWeekOfDate(date);
		t4.setText(formatter1.format(date) + "\n[" + weekDaysName[wd4] + "]");

		// Each button's tag carries p, the tab and flipper child index, and wd, the weekday;
		// onClick reads both keys back.
		HashMap<String, Integer> map1 = new HashMap<String, Integer>();
		map1.put("p", 0);
		map1.put("wd", wd1);
		t1.setTag(map1);
		HashMap<String, Integer> map2 = new HashMap<String, Integer>();
		map2.put("p", 1);
		map2.put("wd", wd2);
		t2.setTag(map2);
		HashMap<String, Integer> map3 = new HashMap<String, Integer>();
		map3.put("p", 2);
		map3.put("wd", wd3);
		t3.setTag(map3);
		HashMap<String, Integer> map4 = new HashMap<String, Integer>();
		map4.put("p", 3);
		map4.put("wd", wd4);
		t4.setTag(map4);
		t1.setOnClickListener(this);
		t2.setOnClickListener(this);
		t3.setOnClickListener(this);
		t4.setOnClickListener(this);
	}

	public void doTip(View view)
	{
		// Shows a plain information dialog built from string resources; its one button only
		// cancels it.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.warm_tim_text)
				.setMessage(R.string.warm_tim_content)
				// 设置内容
				.setNeutralButton(R.string.close_text,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.cancel();
							}
						}).create().show();
	}

	public void initExpandableListView()
	{
		local_employ_list1 = (MyExpandableListView) this
				.findViewById(R.id.local_employ_list1);
		local_employ_list2 = (MyExpandableListView) this
				.findViewById(R.id.local_employ_list2);
		local_employ_list3 = (MyExpandableListView) this
				.findViewById(R.id.local_employ_list3);
		local_employ_list4 = (MyExpandableListView) this
				.findViewById(R.id.local_employ_list4);

		// getData2 takes the tab from lposition, not from which footer was pressed, so these
		// callbacks rely on the pressed list being the selected one.
		loadMoreView1 = new LoadMoreView(this);
		loadMoreView1.setLoadMore(new LoadMore()
		{

			// Load-more requests the next page of this tab using the current SearDt and the
			// keyword of the rows shown, with load type 1 so the rows are appended.
			@Override
			public void loadMore(String str)
			{
				PageNo1++;
				getData2(Constants.load_type_loadmore, PageNo1);
			}
		});
		loadMoreView1.setLoadMoreButton(local_employ_list1, LoadMoreView.view_type_corner, null);
		// The footer starts attached; setLoadMoreVisible adds it back only when a list has none.
		loadMoreView1.addFooterView();

		loadMoreView2 = new LoadMoreView(this);
		loadMoreView2.setLoadMore(new LoadMore()
		{

			@Override
			public void loadMore(String str)
			{
				PageNo2++;
				getData2(Constants.load_type_loadmore, PageNo2);
			}
		});
		loadMoreView2.setLoadMoreButton(local_employ_list2, LoadMoreView.view_type_corner, null);
		loadMoreView2.addFooterView();

		loadMoreView3 = new LoadMoreView(this);
		loadMoreView3.setLoadMore(new LoadMore()
		{

			@Override
			public void loadMore(String str)
			{
				PageNo3++;
				getData2(Constants.load_type_loadmore, PageNo3);
			}
		});
		loadMoreView3.setLoadMoreButton(local_employ_list3, LoadMoreView.view_type_corner, null);
		loadMoreView3.addFooterView();

		loadMoreView4 = new LoadMoreView(this);
		loadMoreView4.setLoadMore(new LoadMore()
		{

			@Override
			public void loadMore(String str)
			{
				PageNo4++;
				getData2(Constants.load_type_loadmore, PageNo4);
			}
		});
		loadMoreView4.setLoadMoreButton(local_employ_list4, LoadMoreView.view_type_corner, null);
		loadMoreView4.addFooterView();

		// Each adapter gets its own list; its parentDatas and childDatas are read and replaced
		// directly by this class.
		expandableAdapter1 = new LocalEmployAdapter(this, local_employ_list1);
		expandableAdapter2 = new LocalEmployAdapter(this, local_employ_list2);
		expandableAdapter3 = new LocalEmployAdapter(this, local_employ_list3);
		expandableAdapter4 = new LocalEmployAdapter(this, local_employ_list4);
		local_employ_list1.setAdapter(expandableAdapter1);
		local_employ_list2.setAdapter(expandableAdapter2);
		local_employ_list3.setAdapter(expandableAdapter3);
		local_employ_list4.setAdapter(expandableAdapter4);
		// All four lists report child clicks to onChildClick, which needs only the clicked view's
		// tag, not which list it came from.
		local_employ_list1.setOnChildClickListener(this);
		local_employ_list2.setOnChildClickListener(this);
		local_employ_list3.setOnChildClickListener(this);
		local_employ_list4.setOnChildClickListener(this);
	}

	public Date afterNDay(int n)
	{
		// Calendar.add rolls over months and years, so n = 3 near a month end gives a date in the
		// next month.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, n);
		return c.getTime();
	}

	public static int getWeekOfDate(Date dt)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0 to 6 to index
		// weekDaysName.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public void doSearch(View view)
	{
		// Reads the box again, then asks for page 1 of the selected tab with its SearDt; the tab's
		// page number is set to 1 only when the reply succeeds.
		KeyWord = search_keyword.getText().toString().trim();
		getData2(Constants.load_type_normal, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id)
	{
		// The tag is expected to hold the keys getData2 puts in each child row (Guid, SceneID,
		// JobNum, CompanyID); a view without a tag gives null and the click is dropped.
		HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
		Log.d(getClass().getName(), "groupPosition:" + groupPosition
				+ "  childPosition:" + childPosition + "  id:" + id);
		if (map != null)
		{
			String guid = (String) map.get("Guid");
			// A missing Guid, or one equal to Constants.nullJobId, sends the click to a dialog
			// fetched by SceneID and JobNum instead of the detail screen.
			if (guid == null
					|| Constants.nullJobId.equals(guid))
			{
				// JobNum is turned into text by joining it with an empty string, whatever its JSON
				// type.
				getLocalNoIdJobDetail((String) map.get("SceneID"), map
						.get("JobNum") + "");
			} else
			{
				Intent intent = new Intent(this, JobDetailActivity.class);
				intent.putExtra("jobguid", guid);
				// comid is made text the same way, whatever type CompanyID had in the JSON.
				intent.putExtra("comid", "" + map.get("CompanyID"));
				startActivity(intent);
			}
		}
		// Returning true tells the list the click is handled, also when the tag was null.
		return true;
	}

	public void getLocalNoIdJobDetail(final String sceneid, final String jobNum)
	{
		// The progress shown here is closed on the worker thread as soon as the reply arrives,
		// before parsing, and again in the catch block.
		progressUtil.showLoadData();
		Log.d(getClass().getName(), "sceneid:" + sceneid + "  jobNum:"
				+ jobNum);
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Looper.prepare gives this new thread a Looper, which any Handler created on
					// it requires.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sceneid", sceneid));
					params.add(new BasicNameValuePair("jobNum", jobNum));
					// Blocking SOAP call to GetSceneJobPostInfo, kept off the UI thread so the
					// screen does not wait on the network.
					String data = Caller.doSoap(LocaleEmployHome.this, params,
							"JobSeeker.asmx", "GetSceneJobPostInfo");
					progressUtil.dismiss();
					// Only a reply that passes Utils.checkData and is not empty is parsed;
					// otherwise no dialog appears.
					if (Utils.checkData(LocaleEmployHome.this, data)
							&& data != null && !"".equals(data))
					{
						// Parsed on the worker thread; a reply that is not a JSON object throws
						// and lands in the outer catch.
						final JSONObject jsonObject = new JSONObject(data);
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Inflated with no parent, since the dialog's setView places
									// it.
									View ldv = inflater.inflate(
											R.layout.local_job_detail2, null);

									TextView com_intro = (TextView) ldv
											.findViewById(R.id.com_detail_intro);
									// ComInfo is rendered as HTML markup while JobInfo is shown as
									// plain text; a missing key throws and is only logged, so no
									// dialog shows.
									com_intro.setText(Html.fromHtml(jsonObject
											.getString("ComInfo")));
									TextView job_need = (TextView) ldv
											.findViewById(R.id.job_detail_need);
									job_need.setText(jsonObject
											.getString("JobInfo"));
									new AlertDialog.Builder(
											LocaleEmployHome.this)
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setTitle(R.string.job_detail_text)
											.setView(ldv)
											.setPositiveButton(
													"关闭",
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which)
														{
															dialog.cancel();
														}
													})
											.setInverseBackgroundForced(true)
											.create().show();

								} catch (Exception e)
								{
									Log.e(getClass().getName(), e.toString());
								}
							}
						});
					}
				} catch (Exception e)
				{
					progressUtil.dismiss();
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> map = (HashMap<String, Integer>) v.getTag();
		if (map != null)
		{
			Log.d(getClass().getName(),
					"tag1:" + String.valueOf(map.get("p")) + "  tag2:"
							+ String.valueOf(map.get("wd")));
			getData(map.get("p"), map.get("wd"));
		}
	}

	public void getData(int p, int wd)
	{
		// 先记下标签，getData2 发请求时据此记住结果归哪个标签
		lposition = p;
		// The flipper child index equals p, so the selected list shows even before any reply.
		ViewFlipper.setDisplayedChild(p);
		switch (p)
		{
		case 0:
			// SearDt must be set before getData2, because getData2 takes the field for the
			// request.
			SearDt = date1;
			// A tab that already holds rows is only shown again, with no new request, so its rows
			// keep the keyword they were loaded with.
			if (expandableAdapter1.parentDatas.size() == 0)
				getData2(Constants.load_type_normal, PageNo1);
			break;
		case 1:
			SearDt = date2;
			if (expandableAdapter2.parentDatas.size() == 0)
				getData2(Constants.load_type_normal, PageNo2);
			break;
		case 2:
			SearDt = date3;
			if (expandableAdapter3.parentDatas.size() == 0)
				getData2(Constants.load_type_normal, PageNo3);
			break;
		case 3:
			SearDt = date4;
			if (expandableAdapter4.parentDatas.size() == 0)
				getData2(Constants.load_type_normal, PageNo4);
			break;
		default:
			break;
		}
	}

	public void getData2(final int loadtype, final int pageNo)
	{
		// 请求所属的标签、日期与关键字：回复到达前用户可能已换了标签或改了输入
		final int position = lposition;
		final String searDt = SearDt;
		// A normal load uses the text now in the box; load-more reuses ListKeyWord so a new page
		// matches the rows already shown, even if the box was edited.
		final String keyWord = loadtype == Constants.load_type_normal ? KeyWord : ListKeyWord;
		// Only normal loads show the progress and hide footers; setLoadMoreGone acts only on tabs
		// that hold no rows.
		if (loadtype == Constants.load_type_normal)
		{
			progressUtil.showLoadData();
			setLoadMoreGone(loadMoreView1, expandableAdapter1);
			setLoadMoreGone(loadMoreView2, expandableAdapter2);
			setLoadMoreGone(loadMoreView3, expandableAdapter3);
			setLoadMoreGone(loadMoreView4, expandableAdapter4);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Example: load-more on a tab at page 2 sends PageNo 3 and PageSize 30, asking
					// for rows 61 to 90.
					params.add(new BasicNameValuePair("PageNo", pageNo + ""));
					params.add(new BasicNameValuePair("PageSize", PageSize + ""));
					params.add(new BasicNameValuePair("KeyWord", keyWord));
					params.add(new BasicNameValuePair("SearDt", searDt));
					String data = Caller.doSoap(LocaleEmployHome.this, params,
							"JobSeeker.asmx", "LocalSearch");
					// For normal loads the progress closes as soon as any reply comes, before the
					// reply is examined.
					if (loadtype == Constants.load_type_normal)
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								progressUtil.dismiss();
							}
						});

					if ("007".equals(data)) // 休息日提示
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// 已换到别的标签时不遮住它
								if (position != lposition)
									return;
								// Child 4 is shown with the recess text in place of the tab's
								// list.
								ViewFlipper.setDisplayedChild(4);
								recess_tip
										.setText(getString(R.string.weekend_collect_tip_text));
							}
						});
					} else if ("0".equals(data))
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								ToastUtil.show(getApplicationContext(), "暂无数据");
								// 加载更多没有数据时保留已有的行，页码退回
								if (loadtype == Constants.load_type_normal)
									clearData(position);
								else
									setPageNo(position, pageNo - 1);
							}
						});
					} else if ("-1".equals(data))
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								ToastUtil.show(getApplicationContext(),
										"出错了，请稍后重试");
								// A "-1" reply leaves the current rows alone; only a failed
								// load-more gives its page number back.
								if (loadtype == Constants.load_type_loadmore)
									setPageNo(position, pageNo - 1);
							}
						});
					} else if (data != null && !"".equals(data))
					{
						// Reached for any other non-empty reply; a null or empty reply falls
						// through all branches and changes nothing on screen.
						JSONObject jsonObject = new JSONObject(data);
						int count = 0;
						try
						{
							// When RecordCount is absent or not a number, the reply is read as a
							// recess notice instead; if RecessContent is missing too, getString
							// throws to the outer catch.
							count = jsonObject.getInt("RecordCount");
						} catch (Exception e)
						{
							Log.e(getClass().getName(), e.toString());
							final String recessContent = jsonObject
									.getString("RecessContent");
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if (position != lposition)
										return;
									ViewFlipper.setDisplayedChild(4);
									recess_tip.setText(recessContent);
								}
							});
							// Ends this run here, so no rows are parsed.
							return;
						}
						// The results and RecordCount go to the tab the request was sent for
						// (position), even if another tab is selected by now.
						switch (position)
						{
						case 0:
							scount1 = count;
							// setLoadMoreVisible posts its work before the row update below is
							// posted, so on the UI thread the footer is re-added first and may
							// then be removed when all rows are in.
							setLoadMoreVisible(loadMoreView1);
							break;
						case 1:
							scount2 = count;
							setLoadMoreVisible(loadMoreView2);
							break;
						case 2:
							scount3 = count;
							setLoadMoreVisible(loadMoreView3);
							break;
						case 3:
							scount4 = count;
							setLoadMoreVisible(loadMoreView4);
							break;
						default:
							break;
						}
						JSONArray jsonArray = jsonObject
								.getJSONArray("JobPostlist");
						int len = jsonArray.length();
						final ArrayList<HashMap<String, Object>> parentDatas = new ArrayList<HashMap<String, Object>>();
						final ArrayList<ArrayList<HashMap<String, Object>>> childDatas = new ArrayList<ArrayList<HashMap<String, Object>>>();
						// Each element of JobPostlist becomes one parent row and its JobList one
						// child list, added at the same index so parentDatas.get(i) and
						// childDatas.get(i) belong together; any missing key makes get throw and
						// drops the whole reply.
						for (int i = 0; i < len; i++)
						{
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							Object SceneID = jsonObject2.get("SceneID");
							map.put("SceneID", SceneID);
							map.put("PositionDate",
									jsonObject2.get("PositionDate"));
							Object CompanyName = jsonObject2.get("CompanyName");
							map.put("CompanyName", CompanyName);
							map.put("SceneNo", jsonObject2.get("SceneNo"));
							map.put("AmOrPm", jsonObject2.get("AmOrPm"));
							Object emailAddr = jsonObject2.get("EmailAddr");
							map.put("EmailAddr", emailAddr);
							map.put("OrderStatus", jsonObject2.get("OrderStatus"));
							Object CompanyID = jsonObject2.get("CompanyID");
							map.put("CompanyID", CompanyID);

							map.put("Address", jsonObject2.get("Address"));
							map.put("Industry", jsonObject2.get("Industry"));
							JSONArray jsonArray2 = jsonObject2
									.getJSONArray("JobList");
							int len2 = jsonArray2.length();
							ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
							for (int j = 0; j < len2; j++)
							{
								JSONObject jsonObject3 = jsonArray2
										.getJSONObject(j);
								HashMap<String, Object> map2 = new HashMap<String, Object>();
								// Child rows repeat SceneID, CompanyID, EmailAddr and CompanyName
								// from their parent so a clicked child carries all that
								// onChildClick needs.
								map2.put("SceneID", SceneID);
								map2.put("CompanyID", CompanyID);
								map2.put("Guid", jsonObject3.get("Guid"));
								map2.put("JobName", jsonObject3.get("JobName"));
								map2.put("JobInfo", jsonObject3.get("JobInfo"));
								map2.put("JobNum", jsonObject3.get("JobNum"));
								map2.put("EmailAddr", emailAddr);
								map2.put("CompanyName", CompanyName);
								groups.add(map2);
							}
							childDatas.add(groups);
							parentDatas.add(map);
						}
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// 新的一次查询成功后，该标签从第 1 页和这个关键字算起
								if (loadtype == Constants.load_type_normal)
								{
									setPageNo(position, pageNo);
									ListKeyWord = keyWord;
								}
								switch (position)
								{
								case 0:
									updateData(expandableAdapter1, loadtype,
											parentDatas, childDatas);
									// Example: RecordCount 45 with PageSize 30; page 1 leaves 30
									// rows, fewer than 45, so the footer stays, and page 2 brings
									// the total to 45 and the footer is removed; the test counts
									// parent rows.
									if (expandableAdapter1.parentDatas.size() >= scount1)
										loadMoreView1.removeFooterView();
									break;
								case 1:
									updateData(expandableAdapter2, loadtype,
											parentDatas, childDatas);
									if (expandableAdapter2.parentDatas.size() >= scount2)
										loadMoreView2.removeFooterView();
									break;
								case 2:
									updateData(expandableAdapter3, loadtype,
											parentDatas, childDatas);
									if (expandableAdapter3.parentDatas.size() >= scount3)
										loadMoreView3.removeFooterView();
									break;
								case 3:
									updateData(expandableAdapter4, loadtype,
											parentDatas, childDatas);
									if (expandableAdapter4.parentDatas.size() >= scount4)
										loadMoreView4.removeFooterView();
									break;
								default:
									break;
								}
							}
						});
					}
				} catch (Exception e)
				{
					// Parse or network failures land here; a load-more gives its page number back
					// so the next press asks for the same page again.
					Log.e(getClass().getName(), e.toString());
					if (loadtype == Constants.load_type_loadmore)
						setPageNo(position, pageNo - 1);
					if (loadtype == Constants.load_type_normal)
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								progressUtil.dismiss();
							}
						});
				}
			}
		}.start();
	}

	/**
	 * This is the position-based overload. It empties the chosen tab, hides its footer and sets
	 * its page back to 1; any position outside 0 to 3 is ignored.
	 */
	public void clearData(int lposition)
	{
		// The parameter hides the field lposition, so this acts on the passed tab, which the reply
		// handler gives as the tab the request was for.
		switch (lposition)
		{
		case 0:
			clearData(expandableAdapter1);
			// setLoadMoreGone runs after the clear, so the adapter is empty and the footer is
			// hidden.
			setLoadMoreGone(loadMoreView1, expandableAdapter1);
			break;
		case 1:
			clearData(expandableAdapter2);
			setLoadMoreGone(loadMoreView2, expandableAdapter2);
			break;
		case 2:
			clearData(expandableAdapter3);
			setLoadMoreGone(loadMoreView3, expandableAdapter3);
			break;
		case 3:
			clearData(expandableAdapter4);
			setLoadMoreGone(loadMoreView4, expandableAdapter4);
			break;
		default:
			break;
		}
		// 清空的标签下次从第 1 页加载
		setPageNo(lposition, 1);
	}

	public void setLoadMoreVisible(final LoadMoreView loadMoreView)
	{
		// May be called from the worker thread, so the change is posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// 已全部加载时移除的页尾，在新的结果还有更多时加回
				if (loadMoreView.listView.getFooterViewsCount() == 0)
					loadMoreView.addFooterView();
				loadMoreView.loadMoreView.setVisibility(View.VISIBLE);
			}
		});

	}

	public void setLoadMoreGone(final LoadMoreView loadMoreView,
			LocalEmployAdapter expandableAdapter)
	{
		// A tab that holds rows keeps its footer visible; the null check skips adapters not yet
		// created.
		if (expandableAdapter != null && expandableAdapter.parentDatas.size() == 0)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadMoreView.loadMoreView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 设置某个标签的页码
	 */
	public void setPageNo(int position, int pageNo)
	{
		// Positions outside 0 to 3 change nothing.
		switch (position)
		{
		case 0:
			PageNo1 = pageNo;
			break;
		case 1:
			PageNo2 = pageNo;
			break;
		case 2:
			PageNo3 = pageNo;
			break;
		case 3:
			PageNo4 = pageNo;
			break;
		default:
			break;
		}
	}

	public void clearData(LocalEmployAdapter expandableAdapter)
	{
		// Both lists are emptied together so parent and child indexes stay aligned;
		// notifyDataSetChanged makes the list redraw empty.
		expandableAdapter.parentDatas.clear();
		expandableAdapter.childDatas.clear();
		expandableAdapter.notifyDataSetChanged();
	}

	public void updateData(LocalEmployAdapter expandableAdapter, int loadtype,
			ArrayList<HashMap<String, Object>> parentDatas,
			ArrayList<ArrayList<HashMap<String, Object>>> childDatas)
	{
		// A normal load swaps in the new lists after clearing the old ones; load-more appends, so
		// earlier pages stay in place.
		if (loadtype == Constants.load_type_normal)
		{
			expandableAdapter.parentDatas.clear();
			expandableAdapter.parentDatas = parentDatas;
			expandableAdapter.childDatas.clear();
			expandableAdapter.childDatas = childDatas;
		} else
		{
			expandableAdapter.parentDatas.addAll(parentDatas);
			expandableAdapter.childDatas.addAll(childDatas);
		}
		expandableAdapter.notifyDataSetChanged();
	}

}
