/*
 * Lets the user pick up to three industries from a list fetched with the GetIndustry SOAP call,
 * marking the entries passed in through the "selectedList" extra. The parsed list is kept in the
 * static soft-reference cache `codesCache`, so a later opening can reuse it without a fetch. Each
 * tap toggles an entry in `selectedList` and refreshes the count in the title. Save, back and the
 * back view all lead to `doSaveData` or `checkChange`, which compare `selectedList` with the
 * snapshot taken in `onCreate`.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SelectIndustry extends UmengActivity {
	/**
	 * Key under which the parsed industry rows are stored in `codesCache`.
	 */
	public static final String cacheName = "industry";
	TextView title;
	String mytitle = "";
	LayoutInflater inflater;
	ListView listView;
	SelectedAdapter selectedAdapter;
	ArrayList<CodeInfo> selectedList;
	/**
	 * Snapshot of the starting selection that `checkChange` compares against.
	 */
	ArrayList<CodeInfo> oldSelectedList;
	/**
	 * Static, so it is shared by every instance of this screen. The soft reference may be cleared
	 * under memory pressure, and `onCreate` then fetches again. Each row map holds "CodableInfo"
	 * and "isSelected".
	 */
	public static HashMap<String, SoftReference<ArrayList<HashMap<String, Object>>>> codesCache = new HashMap<String, SoftReference<ArrayList<HashMap<String, Object>>>>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		Intent intent = getIntent();
		selectedList = (ArrayList<CodeInfo>) intent.getSerializableExtra("selectedList");
		// The extra may be absent, so an empty list stands in and the code below can rely on a
		// non-null selection.
		if (selectedList == null) {
			selectedList = new ArrayList<CodeInfo>();
		}
		// `ArrayList.clone` is shallow: the snapshot holds the same `CodeInfo` objects but is a
		// separate list, so later adds and removes on `selectedList` do not touch it.
		oldSelectedList = (ArrayList<CodeInfo>) selectedList.clone();
		listView = (ListView) findViewById(R.id.job_area_list);
		selectedAdapter = new SelectedAdapter(this);
		listView.setAdapter(selectedAdapter);
		title = (TextView) findViewById(R.id.tab_title);
		// For example, with two industries passed in, the title reads "(2/3)".
		mytitle = "选择行业(" + selectedList.size() + "/3)";
		title.setText(mytitle);
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		inflater.inflate(R.layout.save_rm_banner, (ViewGroup) findViewById(R.id.tab_title_right));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				checkChange();
			}
		});
		// Cached rows still carry the "isSelected" flags from the last session, so the loop below
		// resets every flag against the current selection. For example, with cached rows A, B, C
		// where B was flagged and `selectedList` = [C], B becomes false and C becomes true.
		SoftReference<ArrayList<HashMap<String, Object>>> sfCodes = codesCache.get(cacheName);
		if (null != sfCodes) {
			ArrayList<HashMap<String, Object>> codableInfos = sfCodes.get();
			if (codableInfos != null && codableInfos.size() > 0) {
				for (HashMap<String, Object> map : codableInfos) {
					CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
					map.put("isSelected", false);
					for (CodeInfo codableInfo2 : selectedList) {
						if (codableInfo2.Code.equals(codableInfo.Code)) {
							map.put("isSelected", true);
							break;
						} else {
							map.put("isSelected", false);
						}
					}
				}
				selectedAdapter.codableInfos = codableInfos;
				selectedAdapter.notifyDataSetChanged();
				// The rows came from the cache, so no fetch runs and the loading overlay is hidden
				// here.
				findViewById(R.id.list_load_layout).setVisibility(View.GONE);
			} else {
				getData();
			}
		} else {
			getData();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the row map set in `getView`, so changing it here changes the data
				// the adapter draws.
				HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
				boolean isSelected = (Boolean) map.get("isSelected");
				CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
				if (null != codableInfo) {
					if (isSelected) {
						map.put("isSelected", false);
						// The match is by Code, not by instance, because entries from the intent
						// and rows from the list can be different objects. The break after
						// `remove` stops the for-each before it advances over the modified list.
						for (CodeInfo selectedCodeInfo : selectedList) {
							if (selectedCodeInfo.Code.equals(codableInfo.Code)) {
								selectedList.remove(selectedCodeInfo);
								Log.d(getClass().getName(), "selectedSet.size():" + selectedList.size());
								break;
							}
						}
					} else {
						// The limit is three: a fourth tap shows a toast and returns before any
						// flag or list change.
						if (selectedList.size() == 3) {
							ToastUtil.show(getApplicationContext(), "最多只能选择3项");
							return;
						}
						map.put("isSelected", true);
						selectedList.add(codableInfo);
						Log.d(getClass().getName(), "selectedSet.size():" + selectedList.size());
					}
				}
				// The adapter and the title are refreshed after both branches, and also when a row
				// has no `CodeInfo`.
				selectedAdapter.notifyDataSetChanged();
				mytitle = "选择行业(" + selectedList.size() + "/3)";
				title.setText(mytitle);
			}
		});
	}

	public void doSaveRm(View view) {
		doSaveData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is routed through `checkChange` instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkChange();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void checkChange() {
		// `ArrayList.equals` compares element by element, in order. Removing A and adding it back
		// from [A] gives no prompt, but [A,B] turning into [B,A] does.
		if (!selectedList.equals(oldSelectedList)) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.dlog_tip_title_text).setMessage("数据已经改动，是否保存?").setPositiveButton(R.string.save_rm_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doSaveData();
				}
			}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Discard closes the screen without calling `setResult`.
					dialog.cancel();
					finish();
				}
			}).create().show();
		} else {
			finish();
		}
	}

	public void doSaveData() {
		Intent intent = new Intent();
		intent.putExtra("selectedList", selectedList);
		// Result code 1, with the current list under the "selectedList" extra.
		setResult(1, intent);
		finish();
	}

	// region 内部类
	public class SelectedAdapter extends BaseAdapter {
		Context context;
		public ArrayList<HashMap<String, Object>> codableInfos = new ArrayList<HashMap<String, Object>>();

		public SelectedAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return codableInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; the click handler reads the map from the view
			// tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = codableInfos.get(position);
			CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
			// The unboxing needs every map to hold "isSelected"; both the cache path and `getData`
			// always put it.
			boolean isSelected = (Boolean) map.get("isSelected");
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_select, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.simple_text);
			textView.setText(codableInfo.CN);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			if (isSelected) {
				imageView.setImageResource(R.drawable.ic_dropmenu_selector);
			} else {
				imageView.setImageResource(getResources().getColor(R.color.trans));
			}
			// Tagging the recycled view with the current map keeps clicks tied to the row now
			// shown.
			convertView.setTag(map);
			return convertView;
		}
	}

	// endregion

	public void getData() {
		// Shows the loading overlay, then fetches, parses and caches on a worker thread. Each UI
		// change is posted back with `runOnUiThread`.
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					// Gives the worker thread a Looper, which Android requires before anything on
					// that thread creates a Handler or a Toast.
					Looper.prepare();
					String datas = Caller.doSoap(SelectIndustry.this, null, "Common.asmx", "GetIndustry");
					// The overlay is hidden as soon as the call returns, before the data is
					// checked or parsed.
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					if (Utils.checkData(SelectIndustry.this, datas)) {
						JSONArray jsonArray = new JSONArray(datas);
						int len = jsonArray.length();
						HashMap<String, Object> map = null;
						final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
						CodeInfo codableInfo = null;
						for (int i = 0; i < len; i++) {
							map = new HashMap<String, Object>();
							codableInfo = HrApplication.gson.fromJson(jsonArray.getString(i), CodeInfo.class);
							map.put("CodableInfo", codableInfo);
							// The last write wins: a non-match puts false, and a match puts true
							// and breaks. The flag is therefore true only if some selected Code
							// equals this row's Code.
							if (selectedList.size() > 0) {
								for (CodeInfo codableInfo2 : selectedList) {
									if (codableInfo2.Code.equals(codableInfo.Code)) {
										map.put("isSelected", true);
										break;
									} else {
										map.put("isSelected", false);
									}
								}
							} else {
								map.put("isSelected", false);
							}
							arrayList.add(map);
						}
						// The first parsed entry is dropped before caching and display; ten
						// entries from the server give nine rows.
						arrayList.remove(0);
						Log.d(getClass().getName(), "arrayList:" + arrayList);
						// The cache holds the same list object the adapter shows, so flag changes
						// made by taps are visible on the next cached opening.
						codesCache.put(cacheName, new SoftReference<ArrayList<HashMap<String, Object>>>(arrayList));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								selectedAdapter.codableInfos = arrayList;
								selectedAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					// On a network or JSON error the overlay is hidden, the error is logged, and
					// nothing is cached, so the list stays as it was.
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}
}
