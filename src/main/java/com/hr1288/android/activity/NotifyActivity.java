/*
 * Shows a paged list of interview notifications for the current account. The list is fetched from
 * the JobSeeker SOAP service on background threads and bound on the UI thread. getData fills the
 * static datas list, and NotifyDetailActivity reads that list by index, so a row's position is the
 * only link between the two screens. Tapping a row, or the first popup-menu entry, goes through
 * checkStatus: an unread item is first marked read on the server, then the detail screen opens.
 * The second popup entry deletes the record at pop_p after a confirmation dialog, asking the user
 * to log in first when not logged on.
 */
package com.hr1288.android.activity;

import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.NotifyAdapter;
import com.hr1288.android.adapter.PopAdapter;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.LoadMoreView;
import com.hr1288.android.view.PopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 面试通知
 * 
 */
public class NotifyActivity extends UmengActivity {
	LayoutInflater inflater;
	TextView title;
	ListView listView;
	NotifyAdapter notifyAdapter;
	ProgressUtil progressUtil;
	LoadMoreView loadMoreView;
	/**
	 * Static so NotifyDetailActivity can read the selected row by position; each map holds one
	 * notification's fields under the JSON names copied in getData. It is set to null on Back,
	 * which getData's UI callback checks before binding.
	 */
	public static ArrayList<HashMap<String, Object>> datas;
	/**
	 * Page requested from the service, starting at 1. It is incremented before a load-more request
	 * and decremented again when that request fails, so a retry asks for the same page.
	 */
	int PageNo = 1;
	int PageSize = 40;
	public PopupMenu popupMenu = new PopupMenu();
	public PopAdapter popAdapter;// 列表项菜单
	public ListView plistView;
	/**
	 * Row index the popup menu entries act on (view or delete); it starts at 0.
	 */
	public int pop_p = 0;
	/**
	 * Total reported by the server as InterviewCount. It is shown in the title, lowered by one
	 * after each successful delete, and compared with datas.size() to decide when to drop the
	 * load-more footer.
	 */
	int scount = 0;// 统计记录数
	String titleStr = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the shared list on Back, so a response arriving later finds datas null and
		// skips binding.
		if (keyCode == KeyEvent.KEYCODE_BACK && datas != null) {
			datas.clear();
			datas = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		progressUtil = new ProgressUtil(this);
		// Resets the shared list and the page before the first request.
		datas = new ArrayList<HashMap<String, Object>>();
		PageNo = 1;
		inflater = LayoutInflater.from(this);
		// 初始化TITLE
		title = (TextView) findViewById(R.id.tab_title);
		titleStr = getString(R.string.notyfy_count);
		// Shows 0 until the first response sets scount.
		title.setText(titleStr + "(" + scount + ")");
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		// 点击返回事件
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				NotifyActivity.this.finish();
			}
		});
		// 列表
		listView = (ListView) findViewById(R.id.job_area_list);
		loadMoreView = new LoadMoreView(this);
		loadMoreView.setLoadMore(new LoadMore() {
			@Override
			public void loadMore(String flag) {
				// The page is advanced before the request; getData decrements it again if this
				// load fails.
				PageNo++;
				getData(Constants.load_type_loadmore);
			}
		});
		loadMoreView.setLoadMoreButton(listView, LoadMoreView.view_type_normal, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkStatus(position);
			}
		});
		// 列表项弹出菜单
		List<String> datas = new ArrayList<String>();
		datas.add("查看详情");
		datas.add("删除记录");
		popAdapter = new PopAdapter(this, datas, "");
		plistView = new ListView(this);
		plistView.setCacheColorHint(getResources().getColor(R.color.trans));
		plistView.setHeaderDividersEnabled(true);
		plistView.setDivider(getResources().getDrawable(R.drawable.bg_divider_line));
		this.setPopData(plistView, datas);
		// 加载数据
		getData(Constants.load_type_normal);
	}

	/**
	 * 判断是否读取状态
	 * 
	 * @param position
	 */
	public void checkStatus(int position) {
		// Only an Integer status is acted on: 1 means already read and opens the detail directly,
		// while any other integer marks the item read first. A missing or non-Integer status makes
		// the tap do nothing.
		Object st = datas.get(position).get("Status");
		if (st != null && st instanceof Integer) {
			if (((Integer) st).intValue() == 1) {
				// 已读取
				goNotifyDetail(position);
			} else {
				// 更改为已读取
				updateNotify(position);
			}
		}
	}

	/**
	 * 更改未读消息为已读消息
	 * 
	 * @param position
	 */
	public void updateNotify(final int position) {
		progressUtil.showLoadData();
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					final HashMap<String, Object> map = datas.get(position);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("Guid", (String) map.get("Guid")));
					Log.d(getClass().getName(), "params:" + params);
					String data = Caller.doSoap(NotifyActivity.this, params, "JobSeeker.asmx", "UpdateNotify");
					progressUtil.dismiss();
					// Only the exact reply "1" counts as success. The local map is then updated on
					// the UI thread, so the row redraws as read without a reload, and the detail
					// screen opens. Any other reply leaves the item unread and opens nothing.
					if (Utils.checkData(NotifyActivity.this, data) && "1".equals(data)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								map.put("Status", 1);
								notifyAdapter.notifyDataSetChanged();
								goNotifyDetail(position);
							}
						});
					}
				} catch (Exception e) {
					progressUtil.dismiss();
					Log.e(getClass().getName(), "doDelNotify:" + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Passes only the row index; NotifyDetailActivity looks the record up in the static datas, so
	 * the list must still hold that row when the detail screen is created.
	 */
	public void goNotifyDetail(int position) {
		Intent intent = new Intent(this, NotifyDetailActivity.class);
		intent.putExtra("cur", position);
		startActivity(intent);
	}

	/**
	 * 设置pop显示数据
	 * 
	 * @param listView
	 * @param datas
	 */
	public void setPopData(ListView listView, List<String> datas) {
		// 设置数据
		if (popAdapter != null) {
			listView.setAdapter(popAdapter);
		}
		// 列表弹出框监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the menu before acting, whichever entry was chosen.
				if (popupMenu != null) {
					popupMenu.popDismiss();
				}
				switch (position) {
				case 0:
					checkStatus(pop_p);
					break;
				case 1:
					delNotify();
					break;
				}
			}
		});
	}

	/**
	 * 删除通知记录
	 */
	public void delNotify() {
		// When not logged on, the delete runs from the AfterLogon callback after the login view;
		// otherwise it runs at once.
		if (!HrApplication.isLogon) {
			UserUtil.showLogonView(this, getLayoutInflater().inflate(R.layout.logon, null), new AfterLogon() {
				@Override
				public void doSome() {
					doDelNotify();
				}
			});
		} else {
			doDelNotify();
		}
	}

	/**
	 * 删除通知记录
	 */
	public void doDelNotify() {
		// Posted to the UI thread so the dialog is built there, whatever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(NotifyActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.dlog_tip_title_text).setMessage(R.string.ask_del_text).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressUtil.show("请稍后,正在删除...");
						new Thread() {
							@Override
							public void run() {
								try {
									Looper.prepare();
									// The map is captured before the request so the later removal
									// targets this record even if positions shift meanwhile.
									final HashMap<String, Object> map = datas.get(pop_p);
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
									// The record's Guid is sent under the name InterviewGuid here,
									// whereas updateNotify sends it as Guid.
									params.add(new BasicNameValuePair("InterViewGuid", (String) map.get("Guid")));
									Log.d(getClass().getName(), "params:" + params);
									String data = Caller.doSoap(NotifyActivity.this, params, "JobSeeker.asmx", "DelNotify");
									progressUtil.dismiss();
									// Server replies: "1" removes the row, lowers the title count
									// and shows a success toast; "0" and "-1" show failure toasts.
									// Any other reply, including null, only dismisses the
									// progress.
									if ("1".equals(data)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showOpSuccess(getApplicationContext());
												// Removing from datas also updates the adapter when
												// both refer to the same list, which is the case
												// after a normal load.
												datas.remove(map);
												notifyAdapter.notifyDataSetChanged();
												title.setText(titleStr + "(" + (--scount) + ")");
											}
										});
									} else if ("0".equals(data)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil.show(NotifyActivity.this, "操作失败，请稍后重试");
											}
										});
									} else if ("-1".equals(data)) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil.show(NotifyActivity.this, "网络出错，请稍后重试");
											}
										});
									}
								} catch (Exception e) {
									progressUtil.dismiss();
									Log.e(getClass().getName(), "doDelNotify:" + e.toString());
								}
							}
						}.start();
					}
				}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
			}
		});
	}

	/**
	 * 查询数据
	 * 
	 * @param loadtype
	 */
	public void getData(final int loadtype) {
		// The full loading layout is shown only for the initial load; load-more requests rely on
		// the list footer.
		if (loadtype == Constants.load_type_normal) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
				}
			});
		}
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("PageNo", PageNo + ""));
					params.add(new BasicNameValuePair("PageSize", PageSize + ""));
					params.add(new BasicNameValuePair("RGuid", ""));
					params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					String data = Caller.doSoap(NotifyActivity.this, params, "JobSeeker.asmx", "InterviewNotify");
					if (loadtype == Constants.load_type_normal) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							}
						});
					}
					// checkData decides whether the reply is usable, and a null or empty reply
					// also skips parsing. For a load-more, either case counts as a failure and
					// rolls PageNo back.
					if (Utils.checkData(NotifyActivity.this, data) && data != null && !"".equals(data)) {
						JSONObject jsonObject = new JSONObject(data);
						// This is the server's total, not the size of this page; a missing key
						// throws JSONException, which lands in the catch.
						scount = jsonObject.getInt("InterviewCount");
						JSONArray jsonArray = jsonObject.getJSONArray("InterviewInfoList");
						int len = jsonArray.length();
						final ArrayList<HashMap<String, Object>> datas2 = new ArrayList<HashMap<String, Object>>();
						// Values are copied as org.json returns them, so Status arrives as the
						// Integer checkStatus expects. get throws on a missing key, which aborts
						// the whole page.
						for (int i = 0; i < len; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							map.put("Guid", jsonObject2.get("Guid"));
							map.put("JobSeekerGuid", jsonObject2.get("JobSeekerGuid"));
							map.put("CompanyID", jsonObject2.get("CompanyID"));
							map.put("CompanyName", jsonObject2.get("CompanyName"));
							map.put("JobGuid", jsonObject2.get("JobGuid"));
							map.put("JobName", jsonObject2.get("JobName"));
							map.put("Address", jsonObject2.get("Address"));
							map.put("InterviewDeal", jsonObject2.get("InterviewDeal"));
							map.put("Status", jsonObject2.get("Status"));
							map.put("LinkMan", jsonObject2.get("LinkMan"));
							map.put("LinkTelephone", jsonObject2.get("LinkTelephone"));
							map.put("EmailAddress", jsonObject2.get("EmailAddress"));
							map.put("NoticeReulst", jsonObject2.get("NoticeReulst"));
							map.put("ResumeName", jsonObject2.get("ResumeName"));
							map.put("CreatedOnString", jsonObject2.get("CreatedOnString"));
							map.put("InterviewDateString", jsonObject2.get("InterviewDateString"));
							datas2.add(map);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (datas == null) {
									return;// 已按返回键退出，列表已释放
								}
								// 列表数据绑定
								if (notifyAdapter == null) {
									loadMoreView.addFooterView();
									notifyAdapter = new NotifyAdapter(NotifyActivity.this);
									listView.setAdapter(notifyAdapter);
								}
								// A normal load replaces the content, leaving the adapter and the
								// static field sharing datas2. A load-more appends to datas.
								if (loadtype == Constants.load_type_normal) {
									notifyAdapter.datas.clear();
									notifyAdapter.datas = datas2;
									datas = datas2;
								} else {
									datas.addAll(datas2);
									// 首次加载后两者为同一列表，避免重复添加
									if (notifyAdapter.datas != datas) {
										notifyAdapter.datas.addAll(datas2);
									}
								}
								notifyAdapter.notifyDataSetChanged();
								title.setText(titleStr + "(" + scount + ")");
								// Example: with InterviewCount 45 and PageSize 40, page 1 gives 40
								// < 45 and the footer stays; page 2 adds 5, so 45 >= 45 removes
								// it. A total of 0 removes it at once.
								if (datas.size() >= scount) {
									loadMoreView.removeFooterView();
								}
							}
						});
					} else if (loadtype == Constants.load_type_loadmore) {
						PageNo--;// 加载更多失败，页码退回
					}
				} catch (Exception e) {
					if (loadtype == Constants.load_type_loadmore) {
						PageNo--;// 加载更多失败，页码退回
					}
					Log.e(getClass().getName(), "加载申请记录：" + e.toString());
				}
			}
		}.start();
	}
}
