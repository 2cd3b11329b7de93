/*
 * Lets the user pick up to three codes from a two-level list and hands the picks back to the
 * calling screen. onCreate reads the incoming picks from the Intent and fills the adapter from the
 * static soft-reference caches, or calls getData when either cache is empty or cleared. getData
 * loads the groups and each group's children on a background thread, then swaps them into the
 * adapter on the UI thread. The child-click listener edits selectedList and the per-row
 * "isSelected" flags together. Subclasses supply the title, cache keys, service method names and
 * extra child request parameters.
 */
package com.hr1288.android.activity.rm;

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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.adapter.SelectedTreeAdapter;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public abstract class SelectedTree extends UmengActivity {
	/**
	 * Current picks, capped at three by the click handler; it arrives and is returned under the
	 * "selectedList" extra.
	 */
	public ArrayList<CodeInfo> selectedList;
	/**
	 * Snapshot taken in onCreate; checkChange compares it with selectedList to decide whether to
	 * ask about saving.
	 */
	public ArrayList<CodeInfo> oldSelectedList;
	/**
	 * Static caches keyed by the subclass cache names, so they are shared by every instance. The
	 * soft references can be cleared by the garbage collector, and onCreate then refetches. Each
	 * child map holds a "CodableInfo" and an "isSelected" entry.
	 */
	public static HashMap<String, SoftReference<ArrayList<CodeInfo>>> parentDatasCache = new HashMap<String, SoftReference<ArrayList<CodeInfo>>>();
	public static HashMap<String, SoftReference<ArrayList<ArrayList<HashMap<String, Object>>>>> childDatasCache = new HashMap<String, SoftReference<ArrayList<ArrayList<HashMap<String, Object>>>>>();
	ExpandableListView location_list;
	TextView title;
	LayoutInflater inflater;
	String mytitle = "";

	SelectedTreeAdapter selectedTreeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_selected_tree);

		selectedList = (ArrayList<CodeInfo>) getIntent().getSerializableExtra(
				"selectedList");
		if (selectedList == null) {
			selectedList = new ArrayList<CodeInfo>();
		}
		// The clone is a new list but holds the same CodeInfo objects.
		oldSelectedList = (ArrayList<CodeInfo>) selectedList.clone();
		title = (TextView) findViewById(R.id.tab_title);
		// With two incoming picks, the title reads the subclass title followed by "(2/3)".
		mytitle = getMyTitle() + "(" + selectedList.size() + "/3)";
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

		location_list = (ExpandableListView) findViewById(R.id.location_list);

		selectedTreeAdapter = new SelectedTreeAdapter(this);

		location_list.setAdapter(selectedTreeAdapter);
		SoftReference<ArrayList<CodeInfo>> sfParentDatas = parentDatasCache.get(getParentCacheName());
		SoftReference< ArrayList<ArrayList<HashMap<String, Object>>>> sfChildDatas = childDatasCache.get(getChildCacheName());
		
		if (sfParentDatas == null || sfChildDatas == null) {
			getData();
		} else {
			ArrayList<CodeInfo> parentDatas = sfParentDatas.get();
			ArrayList<ArrayList<HashMap<String, Object>>> childDatas = sfChildDatas.get();
			// An empty cached list is treated like a missing one and triggers a reload.
			if (parentDatas == null || parentDatas.size() <= 0 || childDatas == null || childDatas.size() <= 0) {
				getData();
			} else {
				// Cached maps still carry the flags from whichever screen last used them, so every
				// flag is reset against this screen's selection using CodeInfo.equals.
				for(ArrayList<HashMap<String, Object>> maps:childDatas){
					for(HashMap<String, Object> map:maps){
						CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
						map.put("isSelected", false);
						for(CodeInfo codableInfo3:selectedList){
							if (codableInfo.equals(codableInfo3)) {
								map.put("isSelected", true);
								break;
							} else {
								map.put("isSelected", false);
							}
						}
					}
				}
			
				selectedTreeAdapter.parentDatas = parentDatas;
				selectedTreeAdapter.childDatas = childDatas;
				selectedTreeAdapter.notifyDataSetChanged();
			}
		}

		location_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter stores each row's data map as the view tag, so flags changed here
				// show up after notifyDataSetChanged.
				HashMap<String, Object> map = (HashMap<String, Object>) v
						.getTag();
				boolean isSelected = (Boolean) map.get("isSelected");
				CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
				if (codableInfo != null) {
					if (isSelected) {
						map.put("isSelected", false);

						// The break right after remove is required, because continuing the
						// for-each over a modified list would throw.
						for (CodeInfo temp : selectedList) {
							if (temp.Code.equals(codableInfo.Code)) {
								selectedList.remove(temp);
								Log.d(getClass().getName(), "selectedSet.size():"
										+ selectedList.size());
								break;
							}
						}

					} else {

						CodeInfo pCodableInfo = selectedTreeAdapter.parentDatas
								.get(groupPosition);
						ArrayList<HashMap<String, Object>> cList = selectedTreeAdapter.childDatas
								.get(groupPosition);

						// The code treats entry 0 of each group as the one equal to the group's
						// own CodeInfo. Picking it clears every other picked child in that group.
						// For example, with children A1 and A2 picked, tapping A removes both and
						// then adds A.
						if (codableInfo.equals(pCodableInfo)) {
							int len = cList.size();
							if (len >= 1) {
								for (int i = 1; i < len; i++) {
									HashMap<String, Object> map2 = cList.get(i);
									map2.put("isSelected", false);
									CodeInfo codableInfo2 = (CodeInfo) map2.get("CodableInfo");
									if (selectedList
											.contains(codableInfo2)) {
										selectedList
												.remove(codableInfo2);
									}
								}
							}
						} else {
							Log.d(getClass().getName(), "cList:" + cList);
							// Picking an ordinary child unpicks that group's entry 0 if it was
							// picked, so a group and its children are never both selected.
							HashMap<String, Object> pMap = cList.get(0);
							CodeInfo codableInfo2 = (CodeInfo) pMap
									.get("CodableInfo");
							boolean isSelected2 = (Boolean) pMap
									.get("isSelected");
							if (isSelected2
									&& selectedList.contains(codableInfo2)) {
								selectedList
										.remove(codableInfo2);
								pMap.put("isSelected", false);
							}
						}

						// The limit is checked after the clearing above, and that clearing stays
						// even when the pick is refused. For example, three picks in other groups
						// plus a tap on a fourth item shows a toast and adds nothing.
						if (selectedList.size() == 3) {
							ToastUtil.show(getApplicationContext(), "最多只能选择3项");
							return true;
						} else {
							map.put("isSelected", true);
							selectedList.add(codableInfo);
							Log.d(getClass().getName(), "selectedSet.size():"
									+ selectedList.size());
						}

					}
				}
				selectedTreeAdapter.notifyDataSetChanged();
				// The title counter is refreshed after every click, including deselections.
				mytitle = getMyTitle() + "(" + selectedList.size() + "/3)";
				title.setText(mytitle);
				return true;
			}
		});

	}

	public void doSaveRm(View view) {
		doSaveData();
	};

	public abstract String getMyTitle();

	public abstract String getParentCacheName();

	public abstract String getChildCacheName();

	public abstract String getParentMethodName();

	public abstract String getChildMethodName();

	public abstract List<NameValuePair> addChildPair(List<NameValuePair> params);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through checkChange, which either finishes directly or asks first through a
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkChange();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void checkChange() {
		// ArrayList.equals is order-sensitive. Unpicking an item and picking it again moves it to
		// the end, so the list counts as changed.
		if (!selectedList.equals(oldSelectedList)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.dlog_tip_title_text).setMessage("数据已经改动，是否保存?")
					.setPositiveButton(R.string.save_rm_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									doSaveData();
								}
							})
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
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
		// The result code is 1, and the list is returned under "selectedList".
		setResult(1, intent);
		finish();
	}

	public void getData() {
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
		new Thread() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// Prepares a Looper for this worker thread before the service calls run on it.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String data = Caller.doSoap(SelectedTree.this, params,
							"Common.asmx", getParentMethodName());
					// Parsing runs only when the reply is non-empty. A null reply throws, and the
					// catch block handles it.
					if (!"".endsWith(data)) {
						final ArrayList<CodeInfo> parentDatas = new ArrayList<CodeInfo>();
						final ArrayList<ArrayList<HashMap<String, Object>>> childDatas = new ArrayList<ArrayList<HashMap<String, Object>>>();

						JSONArray jsonArray = new JSONArray(data);
						int len = jsonArray.length();

						// This placeholder matches nothing on the first pass, so the first remove
						// does nothing. Each later pass swaps out the previous group's "strCode"
						// pair for the current one.
						NameValuePair codeid = new BasicNameValuePair(
								"strCode", "");
						for (int i = 0; i < len; i++) {
							CodeInfo codableInfo = HrApplication.gson
									.fromJson(jsonArray.getString(i),
											CodeInfo.class);

							parentDatas.add(codableInfo);
							// 获取子节点信息
							params.remove(codeid);
							codeid = new BasicNameValuePair("strCode",
									codableInfo.Code);
							params.add(codeid);
							// The subclass appends its own pairs to the same parameter list before
							// every child request.
							addChildPair(params);

							// This makes one child request per group, so N groups cost N+1 service
							// calls.
							data = Caller.doSoap(SelectedTree.this, params,
									"Common.asmx", getChildMethodName());

							JSONArray jsonArray2 = new JSONArray(data);

							ArrayList<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
							int len2 = jsonArray2.length();
							// 构建子节点并标记已选项
							for (int j = 0; j < len2; j++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								CodeInfo codableInfo2 = HrApplication.gson.fromJson(jsonArray2.getString(j), CodeInfo.class);
								map.put("CodableInfo", codableInfo2);
								// 比较数据
								if (selectedList.size() > 0) {
									for (CodeInfo temp : selectedList) {
										String oldCode = temp.Code;
										String newCode = codableInfo2.Code;
										if (oldCode.equals(newCode)) {
											map.put("isSelected", true);
											break;
										} else {
											map.put("isSelected", false);
										}
									}
								} else {
									map.put("isSelected", false);
								}
								children.add(map);
							}
							childDatas.add(children);

						}
						
						// The caches are filled only after every group has loaded. An exception
						// partway through leaves them unchanged.
						parentDatasCache.put(
								getParentCacheName(),
								new SoftReference<ArrayList<CodeInfo>>(parentDatas));
						childDatasCache
								.put(getChildCacheName(),
										new SoftReference<ArrayList<ArrayList<HashMap<String, Object>>>>(childDatas));
						
						// Adapter fields are replaced on the UI thread, because the list view
						// reads them there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								selectedTreeAdapter.parentDatas = parentDatas;
								selectedTreeAdapter.childDatas = childDatas;
								selectedTreeAdapter.notifyDataSetChanged();
							}
						});
					}
					// The loading layout is hidden on success and, through the catch block, on
					// failure too.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(
									View.GONE);
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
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
