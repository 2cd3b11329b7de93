/*
 * Runs a job search screen inside one activity by swapping inflated views (the search form, an
 * industry list, a two-level job function list and a result list) with setContentView, while area
 * selection and result display go to SelectMoreArea and JobSearchResult through
 * startActivityForResult. The pickers and buttons write into the shared searchParams, which
 * doSearch or a tapped history entry sends to JobSearchResult; when it returns and cur_recordid is
 * still 0, the search is stored through SearchRecordHelper and the history list reloads. Every
 * view switch also calls setMyContentView so onKeyDown knows which screen to back out of. List
 * data comes from Caller.doSoap on worker threads and is handed to adapters through runOnUiThread.
 * onResume must run before the screens are built because it creates the inflater that initHome
 * uses.
 */
package com.hr1288.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.FparentAdapter;
import com.hr1288.android.adapter.SearchRecordAdapter;
import com.hr1288.android.adapter.SearchResultAdapter;
import com.hr1288.android.adapter.TradeAdapter;
import com.hr1288.android.dao.SearchRecordHelper;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.JsonUtil;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.CornerNoScrollListView;
import com.hr1288.android.view.FixedViewFlipper;
import com.hr1288.android.view.LoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索职位Activity
 * 
 */
public class JobSearchActivity extends UmengActivity {
	/**
	 * The view currently shown; onKeyDown compares it by reference with the screen fields to pick
	 * the back step, so each switch must update it.
	 */
	View contentView;
	View homeView, search_result, tradeView, fParentView, fChildView;
	LayoutInflater inflater;
	/**
	 * Areas chosen for the search, starting with one default entry; passed to SelectMoreArea and
	 * replaced by the list it returns.
	 */
	public ArrayList<CodeInfo> selectedJobArea = new ArrayList<CodeInfo>();
	TextView job_area, job_trade, job_function, job_pubdate;
	EditText search_keyword;
	ListView trade_list, job_area_list, fParentList, job_result_list;
	CornerNoScrollListView search_record_list;
	SearchRecordHelper searchRecordHelper;
	SearchResultAdapter resultAdapter;
	/**
	 * Filled by the pickers, the type setters and restored history entries, and sent whole to
	 * JobSearchResult.
	 */
	SearchParams searchParams = new SearchParams();
	public static final int SearchResultReqCode = 1001;
	FixedViewFlipper ViewFlipper;
	LinearLayout clearView;
	SearchRecordAdapter searchRecordAdapter;
	LoadMoreView resultLoadMore;
	/**
	 * Page numbers start at 1; PageSize rows are asked for per request.
	 */
	int PageNo = 1;
	int PageSize = 40;
	/**
	 * Total match count from the last parsed reply's Jobcount; the load-more footer is removed
	 * once the list holds this many rows.
	 */
	int cur_job_count = 0;
	/**
	 * 0 marks a new search that should be saved to history when its results close; a re-run
	 * history entry puts its record id here so it is not saved a second time.
	 */
	int cur_recordid = 0;
	ProgressUtil progressUtil;
	public static final int DIALOG_PUBDATE_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUtil = new ProgressUtil(this);
		// Default area with code 2008, shown as 深圳市; setJobAreaValue later joins whatever list
		// replaces it.
		selectedJobArea.add(new CodeInfo("2008", "深圳市"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Built lazily so returning to the activity keeps the current screen and field values
		// instead of rebuilding the form; the inflater must exist first because initHome uses it.
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		if (homeView == null) {
			initHome();
		}
	}

	/**
	 * 设置当前界面
	 * 
	 * @param contentView
	 */
	public void setMyContentView(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * 返回键处理事件，判断显示的界面是哪个，分别进行后退操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back on the result, industry or function parent screen returns to the form, back on a
		// function child list returns to its parent list, and any other screen, the form included,
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentView == search_result || contentView == tradeView || contentView == fParentView) {
				goBackHome(contentView);
				contentView = homeView;
			} else if (contentView == fChildView) {
				backFparent();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/*************************************************************************** 初始化各界面 ****************************************************************************************/

	public void initHome() {
		homeView = inflater.inflate(R.layout.job_search_home, null);
		RadioGroup rg = (RadioGroup) homeView.findViewById(R.id.rg);
		// Colours the checked tab white and the rest black; it is attached before tab1 is clicked
		// below, so that click runs it and the first tab gets its colours at once.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int len = group.getChildCount();
				for (int i = 0; i < len; i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					if (rb.getId() == checkedId) {
						rb.setTextColor(getResources().getColor(R.color.white));
					} else {
						rb.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}
		});
		RadioButton tab1 = (RadioButton) homeView.findViewById(R.id.tab1);
		tab1.performClick();
		inflater.inflate(R.layout.back_view, (ViewGroup) homeView.findViewById(R.id.tab_title_left));
		Utils.goBack(homeView, new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});
		TextView title = (TextView) homeView.findViewById(R.id.tab_title);
		title.setText(getString(R.string.job_search));
		search_keyword = (EditText) homeView.findViewById(R.id.search_keyword);
		search_keyword.setSelected(true);
		search_keyword.setFocusableInTouchMode(true);
		job_area = (TextView) homeView.findViewById(R.id.search_area_text);
		job_trade = (TextView) homeView.findViewById(R.id.search_trade_text);
		job_function = (TextView) homeView.findViewById(R.id.search_fuction_text);
		job_pubdate = (TextView) homeView.findViewById(R.id.search_date_text);

		homeView.startAnimation(HrApplication.leftInAnimation);
		search_record_list = (CornerNoScrollListView) homeView.findViewById(R.id.search_record_list);
		ViewFlipper = (FixedViewFlipper) homeView.findViewById(R.id.ViewFlipper);
		// Child 0 of the flipper holds the history list; child 1 is the page shown when there is
		// no history.
		ViewFlipper.setDisplayedChild(0);
		TextView head = (TextView) inflater.inflate(R.layout.corner_title, null);
		head.setText(R.string.search_record_text);
		// The header goes in before setAdapter, which ListView on older Android versions requires.
		search_record_list.addHeaderView(head);
		clearView = (LinearLayout) homeView.findViewById(R.id.clearView);
		clearView.setVisibility(View.GONE);
		search_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
				// The header has no tag, so a tap on it gives a null map and is ignored.
				if (map != null) {
					searchParams.keytype = new CodeInfo((String) map.get("keytype"), (String) map.get("record_tip_type"));
					searchParams.location = new CodeInfo((String) map.get("area_code"), (String) map.get("record_area"));
					searchParams.industry = new CodeInfo((String) map.get("trade_code"), (String) map.get("record_trade"));
					searchParams.keyword = (String) map.get("record_keyword");
					searchParams.jobfunction = new CodeInfo((String) map.get("function_code"), (String) map.get("record_function"));
					searchParams.pubdate = new CodeInfo((String) map.get("time_code"), (String) map.get("record_pubdate"));
					// Keeping the record's id makes onActivityResult skip the insert, so
					// re-running a saved search does not duplicate it.
					cur_recordid = (Integer) map.get("record_id");
					goSearchResult();
				}
			}
		});

		searchRecordHelper = new SearchRecordHelper(this);
		searchRecordAdapter = new SearchRecordAdapter(this);
		// The history is read once here and the helper closed; later inserts reload the adapter's
		// data the same way.
		searchRecordAdapter.datas = searchRecordHelper.findAll();
		searchRecordHelper.close();
		search_record_list.setAdapter(searchRecordAdapter);
		// With no records the empty page is shown and the clear button stays hidden; otherwise the
		// clear button appears.
		if (searchRecordAdapter.datas.size() == 0) {
			ViewFlipper.setDisplayedChild(1);
		} else {
			clearView.setVisibility(View.VISIBLE);
		}
		setContentView(homeView);
		setMyContentView(homeView);
	}

	/**
	 * 清空搜索记录
	 * 
	 * @param view
	 */
	public void doClearRc(View view) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dlog_tip_title_text)
				.setMessage(R.string.ask_clear_srd_text)
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list and flipper are reset only when deleteAll returns non-zero; on
						// zero the screen is left as it was.
						if (searchRecordHelper.deleteAll() != 0) {
							searchRecordAdapter.datas.clear();
							searchRecordAdapter.notifyDataSetChanged();
							ViewFlipper.setDisplayedChild(1);
							clearView.setVisibility(View.GONE);
						}
					}
				}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 搜索按钮事件，生成搜索参数，切换到SearchResult Activity进行搜索
	 * 
	 * @param view
	 */
	public void doSearch(View view) {
		// Only the keyword is read at search time; the other parameters were already set as each
		// picker was used.
		searchParams.keyword = search_keyword.getText().toString().trim();
		// Resetting the id marks this as a new search, so it is stored in history when the result
		// activity returns.
		cur_recordid = 0;
		goSearchResult();
	}

	/**
	 * 切换到SearchResult，传递搜索参数
	 */
	public void goSearchResult() {
		Intent intent = new Intent(this, JobSearchResult.class);
		intent.putExtra("SearchParams", searchParams);
		startActivityForResult(intent, SearchResultReqCode);
	}

	/**
	 * Builds the in-activity result screen: the title joins each non-empty label with "+" and the
	 * first page is then requested. For example, type 职位, keyword java and area 深圳市 with the rest
	 * empty give "职位+java+深圳市+", while a non-empty date ends the title without a trailing plus.
	 */
	public void initSearchResult(final String tip_type, final String keyword, final String jarea, final String jtrade, final String jfunction, final String jdate) {
		search_result = inflater.inflate(R.layout.simple_listview, null);
		TextView title = (TextView) search_result.findViewById(R.id.tab_title);
		StringBuilder sb = new StringBuilder();
		if (!"".equals(tip_type)) {
			sb.append(tip_type).append("+");
		}
		if (!"".equals(keyword)) {
			sb.append(keyword).append("+");
		}
		if (!"".equals(jarea)) {
			sb.append(jarea).append("+");
		}
		if (!"".equals(jtrade)) {
			sb.append(jtrade).append("+");
		}
		if (!"".equals(jfunction)) {
			sb.append(jfunction).append("+");
		}
		if (!"".equals(jdate)) {
			sb.append(jdate);
		}
		Log.d(getClass().getName(), sb.toString());
		title.setText(sb.toString());
		inflater.inflate(R.layout.back_view, (ViewGroup) search_result.findViewById(R.id.tab_title_left));
		Utils.goBack(search_result, new GoBack() {
			@Override
			public void goBack() {
				// Leaving the results stores a new search with the label texts, the count from the
				// last reply and the codes from searchParams, then clears resultAdapter so the
				// next search gets a new adapter and footer.
				goBackHome(search_result);
				if (cur_recordid == 0) {
					searchRecordHelper.insert(new String[] { keyword, jarea, jtrade, jfunction, jdate, cur_job_count + "", tip_type, searchParams.keytype.Code, searchParams.location.Code,
							searchParams.industry.Code, searchParams.jobfunction.Code, searchParams.pubdate.Code });
					searchRecordHelper.close();
					searchRecordAdapter.datas = searchRecordHelper.findAll();
					searchRecordAdapter.notifyDataSetChanged();
					ViewFlipper.setDisplayedChild(0);
					clearView.setVisibility(View.VISIBLE);
				}
				resultAdapter = null;
			}
		});
		inflater.inflate(R.layout.apply_job_btn, (ViewGroup) search_result.findViewById(R.id.tab_title_right));

		job_result_list = (ListView) search_result.findViewById(R.id.job_area_list);
		job_result_list.requestFocus();
		resultLoadMore = new LoadMoreView(JobSearchActivity.this);
		resultLoadMore.setLoadMore(new LoadMore() {
			@Override
			public void loadMore(String flag) {
				// PageNo is raised before the request and lowered again if it fails, so a failed
				// page is asked for again on the next load.
				getJobData(++PageNo, Constants.load_type_loadmore);
			}
		});
		resultLoadMore.setLoadMoreButton(job_result_list, LoadMoreView.view_type_normal, null);
		job_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag map supplies the JobGuid and CompanyID passed to the detail
				// screen.
				HashMap<String, String> map = (HashMap<String, String>) view.getTag();
				Intent intent = new Intent(JobSearchActivity.this, JobDetailActivity.class);
				intent.putExtra("jobguid", map.get("JobGuid") + "");
				intent.putExtra("comid", map.get("CompanyID") + "");
				startActivity(intent);
			}
		});
		// Resetting page and count before the first request means a later load more asks for page
		// 2.
		PageNo = 1;
		cur_job_count = 0;
		getJobData(PageNo, Constants.load_type_normal);

	}

	/**
	 * Sends the search parameters and requested page to the SearchJob service on a new thread; a
	 * normal load replaces the result rows and a load more appends them. search_result must
	 * already be inflated, since every outcome hides its loading layout.
	 */
	public void getJobData(final int pageNo, final int loadtype) {
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android needs before a Handler or Toast
				// is created on it.
				Looper.prepare();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("keytype", searchParams.keytype.Code));
				params.add(new BasicNameValuePair("locationcode", searchParams.location.Code));
				params.add(new BasicNameValuePair("industrycode", searchParams.industry.Code));
				params.add(new BasicNameValuePair("jobfunctioncode", searchParams.jobfunction.Code));
				params.add(new BasicNameValuePair("keyword", searchParams.keyword));
				params.add(new BasicNameValuePair("pubdate", searchParams.pubdate.Code));
				params.add(new BasicNameValuePair("PageNo", pageNo + ""));
				params.add(new BasicNameValuePair("PageSize", PageSize + ""));
				String datas = Caller.doSoap(JobSearchActivity.this, params, "JobSeeker.asmx", "SearchJob");
				Log.d(getClass().getName(), "datas:" + datas);
				// The service answers "0" when nothing matches; that case, "-1" (a network error)
				// and an empty or null reply end with a toast and a hidden loading indicator.
				if ("0".equals(datas)) {
					// Views may only be changed on the main thread, so each outcome is posted
					// there, including the PageNo step back.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 加载更多失败，页码退回
							if (loadtype == Constants.load_type_loadmore) {
								PageNo--;
							}
							search_result.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							ToastUtil.show(getApplicationContext(), getString(R.string.null_data_text));
						}
					});
				} else if (datas != null && !"".equals(datas) && !"-1".equals(datas)) {
					final ArrayList<HashMap<String, Object>> jobs = getSearchJobData(datas);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first successful reply creates the adapter; the footer is added
							// before setAdapter so the list can show it.
							if (resultAdapter == null) {
								resultLoadMore.addFooterView();
								resultAdapter = new SearchResultAdapter(JobSearchActivity.this);
								job_result_list.setAdapter(resultAdapter);
							}
							if (loadtype == Constants.load_type_normal) {
								resultAdapter.datas.clear();
								resultAdapter.datas = jobs;
							} else {
								resultAdapter.datas.addAll(jobs);
							}
							Log.d(getClass().getName(), "resultAdapter.datas.size():" + resultAdapter.datas.size());
							resultAdapter.notifyDataSetChanged();
							search_result.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							// Example: with Jobcount 95 and PageSize 40 the list grows to 40, 80
							// and 95 rows, and the footer goes away after the third page.
							if (resultAdapter.datas.size() >= cur_job_count) {
								resultLoadMore.removeFooterView();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadtype == Constants.load_type_loadmore) {
								PageNo--;
							}
							ToastUtil.show(getApplicationContext(), getString(R.string.null_data_text));
							search_result.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Parses a reply shaped as an object with Jobcount and a JobpostInfo array into one map per
	 * job holding JobGuid, JobName, CompanyID as text, CompanyName, the Location object's CN and
	 * UpdateTime. It also sets cur_job_count as a side effect, on the worker thread before the UI
	 * step reads it.
	 */
	public ArrayList<HashMap<String, Object>> getSearchJobData(String data) {
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject root = new JSONObject(data);
			if (root != null) {
				cur_job_count = root.getInt("Jobcount");
				JSONArray jsonArray = root.getJSONArray("JobpostInfo");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject job = jsonArray.optJSONObject(i);
					map.put("JobGuid", job.getString("Guid") == null ? "" : job.getString("Guid"));
					map.put("JobName", job.getString("JobName"));
					map.put("CompanyID", job.getInt("CompanyID") + "");
					map.put("CompanyName", job.getString("CompanyName"));
					map.put("Location", job.getJSONObject("Location").getString("CN"));
					map.put("UpdateTime", job.getString("UpdateTime"));
					datas.add(map);
				}
				return datas;
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(), "getSearchJobData:" + e.toString());
		}
		return datas;
	}

	/**
	 * Slides the given screen out and the form in; a null view only skips the exit animation,
	 * which lets callers pass a screen that was never built.
	 */
	public void goBackHome(View view) {
		if (view != null) {
			view.startAnimation(HrApplication.rightOutAnimation);
		}
		homeView.startAnimation(HrApplication.rightInAnimation);
		search_record_list.requestFocus();
		setContentView(homeView);
		setMyContentView(homeView);
	}

	/**
	 * 设置求职区域
	 * 
	 * @param view
	 */
	public void setJobArea(View view) {
		Intent intent = new Intent(this, SelectMoreArea.class);
		// The current selection is sent so the area screen opens with it marked.
		intent.putExtra("selectedList", selectedJobArea);
		// The request code for area selection, handled in onActivityResult.
		startActivityForResult(intent, Constants.select_jobarea_req_code);
	}

	/**
	 * 设置行业
	 * 
	 * @param view
	 */
	public void setTrade(View view) {
		homeView.startAnimation(HrApplication.leftOutAnimation);
		// The industry screen is built and its list fetched only on the first visit; later visits
		// reuse it with the data loaded then.
		if (tradeView == null) {
			initTradeView();
		}
		tradeView.startAnimation(HrApplication.leftInAnimation);
		trade_list.clearFocus();
		trade_list.requestFocus();
		setContentView(tradeView);
		setMyContentView(tradeView);
	}

	/************************************************** 设置查找类型 *********************************************************************/

	public void setTipAll(View view) {
		// The three type setters change keytype in place with codes 0, 1 and 2, which getJobData
		// sends as keytype.
		searchParams.keytype.CN = "全名";
		searchParams.keytype.Code = "0";
	}

	public void setTipJob(View view) {
		searchParams.keytype.CN = "职位";
		searchParams.keytype.Code = "1";
	}

	public void setTipCom(View view) {
		searchParams.keytype.CN = "公司";
		searchParams.keytype.Code = "2";
	}

	/**
	 * Joins the selected areas' codes and names with "|" into one CodeInfo for
	 * searchParams.location, dropping full-width double spaces from the names. Codes 2008 and 2009
	 * give "2008|2009"; an empty list gives two empty strings.
	 */
	public void setJobAreaValue() {
		int len = selectedJobArea.size();
		StringBuilder sbCN = new StringBuilder();
		StringBuilder sbCode = new StringBuilder();
		String spString = "|";
		for (int i = 0; i < len; i++) {
			CodeInfo codeInfo = selectedJobArea.get(i);
			sbCN.append(codeInfo.getCN().replace("　　", ""));
			sbCode.append(codeInfo.getCode());
			// Breaking before the separator on the last item keeps a "|" off the end.
			if (i == len - 1) {
				break;
			}
			sbCN.append(spString);
			sbCode.append(spString);
		}
		CodeInfo codeInfo = new CodeInfo(sbCode.toString(), sbCN.toString());
		job_area.setText(codeInfo.getCN());
		searchParams.location = codeInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries no data intent is ignored, so nothing is stored in history for it.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case Constants.select_jobarea_req_code:
			@SuppressWarnings("unchecked")
			ArrayList<CodeInfo> codableInfos = (ArrayList<CodeInfo>) data.getSerializableExtra("selectedList");
			if (codableInfos != null) {
				selectedJobArea = codableInfos;
				SelectMoreArea.deleteRes();
				setJobAreaValue();
			}
			break;
		case SearchResultReqCode:
			if (cur_recordid == 0) {
				int jobcount = data.getIntExtra("jobcount", 0);
				// The values go in the same order as the insert in initSearchResult: keyword,
				// area, industry, function and date names, the job count returned by
				// JobSearchResult, the type name, then the five codes.
				searchRecordHelper.insert(new String[] { searchParams.keyword, searchParams.location.CN, searchParams.industry.CN, searchParams.jobfunction.CN, searchParams.pubdate.CN,
						jobcount + "", searchParams.keytype.CN, searchParams.keytype.Code, searchParams.location.Code, searchParams.industry.Code, searchParams.jobfunction.Code,
						searchParams.pubdate.Code });
				searchRecordHelper.close();
				searchRecordAdapter.datas = searchRecordHelper.findAll();
				searchRecordAdapter.notifyDataSetChanged();
				ViewFlipper.setDisplayedChild(0);
				clearView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 从职能子列表返回职能父列表
	 */
	public void backFparent() {
		// The parent list is kept between visits, so going back only re-shows it without fetching
		// again.
		fChildView.startAnimation(HrApplication.rightOutAnimation);
		fParentView.startAnimation(HrApplication.rightInAnimation);
		fParentList.requestFocus();
		setContentView(fParentView);
		setMyContentView(fParentView);
	}

	public void FtoHome(View view) {
	}

	/**
	 * Builds a new child screen each time a parent entry is opened and fills it from GetSubFuntion
	 * using the parent's code; choosing an entry returns to the form and replaces
	 * searchParams.jobfunction.
	 */
	public void setFchildView(final HashMap<String, Object> parent) {
		fParentView.startAnimation(HrApplication.leftOutAnimation);
		fChildView = inflater.inflate(R.layout.simple_listview, null);
		TextView title = (TextView) fChildView.findViewById(R.id.tab_title);
		title.setText((CharSequence) parent.get("CN"));
		inflater.inflate(R.layout.back_view, (ViewGroup) fChildView.findViewById(R.id.tab_title_left));
		Utils.goBack(fChildView, new GoBack() {
			@Override
			public void goBack() {
				backFparent();
			}
		});
		ListView fChildList = (ListView) fChildView.findViewById(R.id.job_area_list);
		final TradeAdapter tradeAdapter = new TradeAdapter(this);
		fChildList.setAdapter(tradeAdapter);
		fChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goBackHome(fChildView);
				HashMap<String, String> map = (HashMap<String, String>) view.getTag();
				job_function.setText(map.get("CN"));
				searchParams.jobfunction = new CodeInfo(map.get("Code"), map.get("CN"));
			}
		});

		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("strCode", (String) parent.get("Code")));
				String datas = Caller.doSoap(JobSearchActivity.this, params, "Common.asmx", "GetSubFuntion");
				Log.d(getClass().getName(), "datas:" + datas);
				// When Utils.checkData rejects the reply only the loading layout is hidden,
				// leaving the list empty.
				if (!Utils.checkData(JobSearchActivity.this, datas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fChildView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				} else if (datas != null && !"".equals(datas)) {
					final ArrayList<HashMap<String, String>> data = JsonUtil.getDatas(2, datas);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Each load replaces the child adapter's list with the parsed entries.
							tradeAdapter.datas = data;
							tradeAdapter.notifyDataSetChanged();
							fChildView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();

		// The screen is shown at once while the thread loads; its loading layout stays visible
		// until a reply arrives.
		fChildView.startAnimation(HrApplication.leftInAnimation);
		fChildList.clearFocus();
		fChildList.requestFocus();
		setContentView(fChildView);
		setMyContentView(fChildView);
	}

	public void setFunction(View view) {
		homeView.startAnimation(HrApplication.leftOutAnimation);
		// Like the industry screen, the parent list is built and fetched once and then reused.
		if (fParentView == null) {
			initFparentView();
		}
		fParentView.startAnimation(HrApplication.leftInAnimation);
		fParentList.clearFocus();
		fParentList.requestFocus();
		setContentView(fParentView);
		setMyContentView(fParentView);
	}

	public void initFparentView() {
		fParentView = inflater.inflate(R.layout.simple_listview, null);
		TextView title = (TextView) fParentView.findViewById(R.id.tab_title);
		title.setText(getString(R.string.select_function));
		inflater.inflate(R.layout.back_view, (ViewGroup) fParentView.findViewById(R.id.tab_title_left));
		Utils.goBack(fParentView, new GoBack() {
			@Override
			public void goBack() {
				goBackHome(fParentView);
			}
		});
		fParentList = (ListView) fParentView.findViewById(R.id.job_area_list);
		final FparentAdapter fparentAdapter = new FparentAdapter(this);
		fParentList.setAdapter(fparentAdapter);
		fParentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
				String code = (String) map.get("Code");
				// A parent entry with code "0" is taken as the choice directly instead of opening
				// a child list; fChildView may still be null here, which goBackHome allows.
				if ("0".equals(code)) {
					goBackHome(fChildView);
					job_function.setText(map.get("CN") + "");
					searchParams.jobfunction.Code = code;
					searchParams.jobfunction.CN = map.get("CN") + "";
				} else {
					setFchildView(map);
				}
			}
		});
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// The parent list request takes no parameters.
				String datas = Caller.doSoap(JobSearchActivity.this, null, "Common.asmx", "GetParentFuntion");
				Log.d(getClass().getName(), "datas:" + datas);
				if (!Utils.checkData(JobSearchActivity.this, datas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fParentView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);

						}
					});
				} else if (datas != null) {
					final ArrayList<HashMap<String, String>> data = JsonUtil.getDatas(1, datas);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fparentAdapter.datas = data;
							fparentAdapter.notifyDataSetChanged();
							fParentView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 设置行业控件
	 */
	public void initTradeView() {
		// Same screen layout as the function lists; picking an industry writes its code and name
		// into searchParams.industry in place and returns to the form.
		tradeView = inflater.inflate(R.layout.simple_listview, null);
		TextView title = (TextView) tradeView.findViewById(R.id.tab_title);
		title.setText(getString(R.string.select_job_trade));
		inflater.inflate(R.layout.back_view, (ViewGroup) tradeView.findViewById(R.id.tab_title_left));
		Utils.goBack(tradeView, new GoBack() {
			@Override
			public void goBack() {
				goBackHome(tradeView);
			}
		});
		trade_list = (ListView) tradeView.findViewById(R.id.job_area_list);
		final TradeAdapter tradeAdapter = new TradeAdapter(this);
		trade_list.setAdapter(tradeAdapter);
		trade_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goBackHome(tradeView);
				HashMap<String, String> map = (HashMap<String, String>) view.getTag();
				job_trade.setText(map.get("CN"));
				searchParams.industry.Code = map.get("Code");
				searchParams.industry.CN = map.get("CN");
			}
		});
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				String datas = Caller.doSoap(JobSearchActivity.this, null, "Common.asmx", "GetIndustry");
				Log.d(getClass().getName(), "datas:" + datas);
				if (!Utils.checkData(JobSearchActivity.this, datas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tradeView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);

						}
					});
				} else if (datas != null) {
					final ArrayList<HashMap<String, String>> data = JsonUtil.getDatas(0, datas);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tradeAdapter.datas = data;
							tradeAdapter.notifyDataSetChanged();
							tradeView.findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	public void setPubDate(View view) {
		// showDialog goes through onCreateDialog on the first call for an id and reuses that
		// dialog afterwards, so the list below is built once.
		showDialog(DIALOG_PUBDATE_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PUBDATE_ID:
			dialog = createPubDateDialog();
			break;
		}
		return dialog;
	}

	public Dialog createPubDateDialog() {
		// Item positions map to day counts in the switch below: 三天内 at index 1 sends 3, 一周内 at
		// index 2 sends 7, and 所有日期 at index 0 sends 0.
		final CharSequence[] items = { "所有日期", "三天内", "一周内", "二周内", "一月内" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择发布日期");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// A tap on an item closes the dialog by itself; only the label text and code are
				// set here.
				job_pubdate.setText(items[item]);
				searchParams.pubdate.CN = items[item].toString();
				String pubdate = "0";
				switch (item) {
				case 0:
					pubdate = "0";
					break;
				case 1:
					pubdate = "3";
					break;
				case 2:
					pubdate = "7";
					break;
				case 3:
					pubdate = "14";
					break;
				case 4:
					pubdate = "30";
					break;
				}
				searchParams.pubdate.Code = pubdate;
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		return builder.create();
	}
}
