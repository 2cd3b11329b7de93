/*
 * Lets the user pick up to three areas from a list loaded from the server, drilling into an area
 * by opening another instance of this same screen. onCreate reads the parent area and any earlier
 * picks from the Intent, then initAreaChildData fetches the parent's child areas on a background
 * thread and hands them to SelectAdapter on the UI thread. Taps go through addSelected, which
 * keeps the shared static selectedInfos list consistent between a parent and its children.
 * SelectedAdapter shows that list with a count and delete buttons. Saving, or a nested screen that
 * returns data, ends the screen with the list as its result.
 */
package com.hr1288.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hr1288.android.R;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectMoreArea extends UmengActivity {

	LayoutInflater inflater;
	TextView tab_title;
	// selected areas
	TextView selected_count;
	TextView selected_tip;
	TextView selected_title;
	ListView selected_list_view;
	ImageView selected_arrow;

	private Animation mRotateUpAnim;// 旋转动画
	private final int ROTATE_ANIM_DURATION = 180;// 旋转持续时间
	private Animation mRotateDownAnim;
	/**
	 * Shared by every instance of this screen, so a nested picker's onCreate replaces it and the
	 * outer screen then reads the nested screen's list; deleteRes resets it together with
	 * isExpand.
	 */
	static ArrayList<CodeInfo> selectedInfos;
	/**
	 * Whether the selected panel is open; it is static, so the state carries into other instances
	 * and is reapplied in onResume.
	 */
	public static boolean isExpand = false;
	CodeInfo parent;

	ListView select_list_view;
	/**
	 * Upper bound on selected areas, enforced in addSelected and shown as the denominator of the
	 * count text.
	 */
	static final int select_count = 3;

	// soft cache
	static HashMap<String, SoftReference<ArrayList<CodeInfo>>> selectInfosCache = new HashMap<String, SoftReference<ArrayList<CodeInfo>>>();
	ProgressUtil progressUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_more_area);
		inflater = LayoutInflater.from(this);
		progressUtil = new ProgressUtil(this);
		// init list
		initListView();
		// title bar
		tab_title = (TextView) findViewById(R.id.tab_title);
		// back view
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		// back click
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			public void goBack() {
				SelectMoreArea.this.finish();
			}
		});
		// selected areas init
		selectedInfos = new ArrayList<CodeInfo>();
		selected_count = (TextView) findViewById(R.id.selected_count);
		selected_tip = (TextView) findViewById(R.id.selected_tip);
		selected_title = (TextView) findViewById(R.id.selected_title);
		selected_arrow = (ImageView) findViewById(R.id.selected_arrow);
		selected_list_view = (ListView) findViewById(R.id.selected_list_view);
		// selectedAdapter is a field initializer, so it already exists when onCreate runs.
		selected_list_view.setAdapter(selectedAdapter);

		// up arrow
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// Keeps the arrow at its rotated angle after the animation ends instead of snapping back.
		mRotateUpAnim.setFillAfter(true);
		// down arrow
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);

		// save view
		inflater.inflate(R.layout.above_right_save_btn,
				(ViewGroup) findViewById(R.id.tab_title_right));
		// get The IntentData
		parent = (CodeInfo) getIntent().getSerializableExtra("parent");
		String select = "选择地区";
		// if parent is not null,show Selected parent
		if (parent != null) {
			// An empty code marks the top level; initAreaChildData later prepends this entry to
			// the loaded list so it can be picked as a whole.
			if (!"".equals(parent.getCode())) {
				tab_title.setText(parent.getCN());
				selected_title.setText(parent.getCN());
			} else {
				selected_title.setText(select);
				tab_title.setText(select);
			}
		} else {
			// Without a parent extra the screen starts from code "200804", the same code
			// initAreaChildData falls back to.
			parent = new CodeInfo();
			parent.setCode("200804");
			selected_title.setText(select);
			tab_title.setText(select);
		}

		// A selection passed from the launching screen replaces the fresh list; without it the
		// screen starts with nothing selected.
		@SuppressWarnings("unchecked")
		ArrayList<CodeInfo> selectedInfos1 = (ArrayList<CodeInfo>) getIntent()
				.getSerializableExtra("selectedList");
		if (selectedInfos1 != null) {
			selectedInfos = selectedInfos1;
		}

		// init child areas data
		initAreaChildData(parent);
	}

	// selected adapter
	SelectedAdapter selectedAdapter = new SelectedAdapter();

	public class SelectedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selectedInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are found through view tags and selectedInfos, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh also rewrites the count text, e.g. two picks show "2/3".
			updateCount();
		}

		public void updateCount() {
			selected_count.setText(getCount() + "/" + select_count);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CodeInfo item = selectedInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectMoreArea.this).inflate(
						R.layout.select_jobtype_item, null);
			}
			TextView selected_text = (TextView) convertView
					.findViewById(R.id.selected_text);
			selected_text.setText(item.getCN());
			selected_text.setSelected(true);
			ImageView delete_image = (ImageView) convertView
					.findViewById(R.id.delete_image);
			// Deleting from the panel also clears the check mark on the matching row of the area
			// list, if that row is on screen.
			delete_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// unmark item and remove it from selected
					selectAdapter.updateItemUnselect(item);
					selectedInfos.remove(item);
					notifyDataSetChanged();
				}
			});
			convertView.setTag(item);
			return convertView;
		}
	}

	public void onResume() {
		// Refreshes the count and reapplies isExpand, since a nested screen may have changed the
		// shared list and panel state while this one was paused.
		selectedAdapter.notifyDataSetChanged();
		if (isExpand) {
			setSelectedExpand();
		} else {
			setSelectedClose();
		}
		super.onResume();
	}

	// select adapter
	SelectAdapter selectAdapter = new SelectAdapter();
	ArrayList<CodeInfo> selectInfos = new ArrayList<CodeInfo>();

	public void initListView() {
		select_list_view = (ListView) findViewById(R.id.list_view);
		select_list_view.setAdapter(selectAdapter);
		select_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows carry their CodeInfo as the tag set in SelectAdapter.getView.
				CodeInfo item = (CodeInfo) view.getTag();
				if (item != null) {
					CodeInfo parentCodeInfo = SelectMoreArea.this.parent;
					// The screen's own parent entry is toggled instead of opened, which lets a
					// whole area be picked.
					if (parentCodeInfo != null && parentCodeInfo.getCode().equals(item.getCode())) {
						addSelected(item, view);
					} else if (item.getSequence() == 1
							&& !"200804".equals(item.getCode())) {
						// A sequence 1 item opens a nested picker for its children instead of
						// being selected.
						Intent intent = new Intent(SelectMoreArea.this,
								SelectMoreArea.class);
						intent.putExtra("parent", item);
						// The nested picker takes over the current selection, so earlier picks are
						// kept. When it returns, onActivityResult ends this screen with that list.
						intent.putExtra("selectedList", selectedInfos);
						startActivityForResult(intent, 0);
					} else if (item.getSequence() == 0) {
						addSelected(item, view);
					} else if ("200804".equals(item.getCode())) {
						addSelected(item, view);
					}
				}
			}
		});
	}

	public class SelectAdapter extends BaseAdapter {
		public int getCount() {
			return selectInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// update item
		public void updateItemUnselect(CodeInfo item) {
			// findViewWithTag only finds rows attached to the list, so nothing happens for an
			// off-screen row; getView sets its icon again from selectedInfos when it is shown.
			View view = select_list_view.findViewWithTag(item);
			if (view != null) {
				ImageView pop_right_img = (ImageView) view
						.findViewById(R.id.pop_right_img);
				pop_right_img.setImageBitmap(null);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// get item
			CodeInfo item = selectInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectMoreArea.this)
						.inflate(R.layout.popup_menu_item, null);
				// The background is set only on inflate because recycled views keep it.
				convertView.setBackgroundResource(R.drawable.corner_list_item);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.popup_menu_title);
			title.setText(item.getCN());
			title.setSelected(true);
			// select image view
			ImageView pop_right_img = (ImageView) convertView
					.findViewById(R.id.pop_right_img);
			// get parent code info
			CodeInfo parent1 = SelectMoreArea.this.parent;
			// if parent,hide
			if (item.getSequence() == 0
					|| (parent1 != null && parent1.getCode().equals(
							item.getCode()))) {
				// Sequence 0 rows and the parent row cannot be drilled into, so they get no arrow.
				pop_right_img.setImageBitmap(null);
			} else {
				pop_right_img.setImageResource(R.drawable.right_tubiao);
			}
			// mark selected items
			for (CodeInfo codeInfo : selectedInfos) {
				// The selected mark overrides either icon; the match is by code, not by object.
				if (codeInfo.getCode().equals(item.getCode())) {
					pop_right_img.setImageResource(R.drawable.ic_dropmenu_selector);
				}
			}
			// The tag is what the click listener and updateItemUnselect look rows up by.
			convertView.setTag(item);
			return convertView;
		}
	}

	// if visible button
	public void setSelectedVisible(View view) {
		// Only GONE and VISIBLE are handled; an INVISIBLE panel is left unchanged.
		int visibility = selected_list_view.getVisibility();
		if (visibility == View.GONE) {
			setSelectedExpand();
			isExpand = true;
		}
		if (visibility == View.VISIBLE) {
			setSelectedClose();
			isExpand = false;
		}
	}

	// expand
	public void setSelectedExpand() {
		selected_arrow.clearAnimation();
		selected_arrow.startAnimation(mRotateUpAnim);
		selected_list_view.setVisibility(View.VISIBLE);
		selected_tip.setText("收起");
	}

	// set close
	public void setSelectedClose() {
		selected_arrow.startAnimation(mRotateDownAnim);
		selected_list_view.setVisibility(View.GONE);
		selected_tip.setText("展开");
	}

	// select is exists
	public boolean isContainsCodeinfo(CodeInfo item) {
		boolean isContain = false;
		if (item != null) {
			for (CodeInfo codeInfo : selectedInfos) {
				// Matches by code, so a different CodeInfo object with the same code counts as
				// selected.
				if (item.getCode().equals(codeInfo.getCode())) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	// parent is Contain Child
	public boolean isContainChild(CodeInfo parent) {
		boolean isContain = false;
		if (parent != null) {
			for (CodeInfo codeInfo : selectedInfos) {
				// Substring match: with parent code "11", a selected "1101" counts as a child, and
				// a selected "11" itself matches too.
				if (codeInfo.getCode().contains(parent.getCode())) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	// remove children by parent
	public void removeChildrenByParent(CodeInfo parent) {
		if (parent != null) {
			ArrayList<CodeInfo> childCodeinfos = new ArrayList<CodeInfo>();
			for (CodeInfo codeInfo : selectedInfos) {
				if (codeInfo.getCode().contains(parent.getCode())) {
					childCodeinfos.add(codeInfo);
				}
			}
			// Matches are collected first and removed after the loop, since removing inside the
			// for-each would throw ConcurrentModificationException.
			selectedInfos.removeAll(childCodeinfos);
		}
	}

	// remove the parent by the child
	public void removeParentByChild(CodeInfo child) {
		if (child != null) {
			CodeInfo parentCodeinfo = null;
			for (CodeInfo codeInfo : selectedInfos) {
				// The last selected code contained in the child's code wins; addSelected calls
				// this only after isContainParent found a match.
				if (child.getCode().contains(codeInfo.getCode())) {
					parentCodeinfo = codeInfo;
				}
			}
			selectAdapter.updateItemUnselect(parentCodeinfo);
			selectedInfos.remove(parentCodeinfo);
		}
	}

	// whether a parent of the child is already selected
	public boolean isContainParent(CodeInfo child) {
		boolean isContain = false;
		if (child != null) {
			for (CodeInfo codeInfo : selectedInfos) {
				if (child.getCode().contains(codeInfo.getCode())) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;

	}

	// remove select
	public void removeSelected(CodeInfo item) {
		for (CodeInfo codeInfo : selectedInfos) {
			if (codeInfo.getCode().equals(item.getCode())) {
				selectedInfos.remove(codeInfo);
				// Breaking right after remove ends the for-each before its iterator sees the
				// change, which would otherwise throw ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * Toggles item in selectedInfos, resolving parent and child overlaps, and updates the tapped
	 * row's icon and the panel.
	 */
	public void addSelected(CodeInfo item, View view) {
		ImageView pop_right_img = (ImageView) view
				.findViewById(R.id.pop_right_img);
		// containsSelect
		if (isContainsCodeinfo(item)) {
			removeSelected(item);
			selectAdapter.updateItemUnselect(item);
			pop_right_img.setImageBitmap(null);
		} else {
			// show it select
			int select_size = selectedInfos.size();
			if (select_size == select_count) {
				// The first loaded row is treated as the parent of this screen's list.
				CodeInfo parent = selectInfos.get(0);
				// select parent
				if (parent.getCode().equals(item.getCode())) {
					// With "1101", "1102", "1103" selected under "11", tapping "11" removes all
					// three and adds "11", leaving 1/3.
					if (isContainChild(parent)) {
						// clear selected children and insert parent
						for (CodeInfo codeInfo : selectedInfos) {
							selectAdapter.updateItemUnselect(codeInfo);
						}
						removeChildrenByParent(parent);
						selectedInfos.add(item);
					} else {
						ToastUtil.show(getApplicationContext(), R.string.jobtype_only_three_tip);
						return;
					}
					// select child
				} else {
					// At the limit a child may still replace its selected parent, e.g. "11" plus
					// two others becomes "1101" plus the same two.
					if (isContainParent(item)) {
						removeParentByChild(item);
						selectedInfos.add(item);
					} else {
						ToastUtil.show(getApplicationContext(), R.string.jobtype_only_three_tip);
						return;
					}
				}
			} else if (select_size == 0) {
				selectedInfos.add(item);
			} else {
				CodeInfo parent = selectInfos.get(0);
				// Below the limit, tapping the parent while children are selected clears the whole
				// list, not only its children, then adds the parent: ["1101"] becomes ["11"].
				if (parent.getCode().equals(item.getCode())
						&& isContainChild(parent)) {
					for (CodeInfo codeInfo : selectedInfos) {
						selectAdapter.updateItemUnselect(codeInfo);
					}
					selectedInfos.clear();
				} else {
					// Any other pick drops the parent if it is selected; contains uses
					// CodeInfo.equals, not the code comparison used elsewhere.
					if (selectedInfos.contains(parent)) {
						removeSelected(parent);
						selectAdapter.updateItemUnselect(parent);
					}
				}
				selectedInfos.add(item);
			}
			pop_right_img.setImageResource(R.drawable.ic_dropmenu_selector);
		}
		// Refreshes the panel rows and the count text.
		selectedAdapter.notifyDataSetChanged();
	}

	// do Save click button
	public void doSave(View view) {
		goResult();
	}

	// return the data
	public void goResult() {
		Intent data = new Intent();
		// Uses the same "selectedList" key that onCreate reads, so a launching picker receives it
		// the same way.
		data.putExtra("selectedList", selectedInfos);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A nested picker closed with back returns no data and this screen stays; one that saved
		// makes this screen finish too, and selectedInfos already holds the nested list because it
		// is static.
		if (data != null) {
			goResult();
		}
	}

	// load child areas
	public void initAreaChildData(final CodeInfo parentInfo) {
		// The progress dialog is shown before the thread starts and dismissed once the SOAP call
		// returns.
		progressUtil.showLoadData();
		new Thread() {
			public void run() {
				String ret = "";
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// Default code, replaced by the parent's code whenever a parent is given.
				nvp.add(new BasicNameValuePair("strCode", "200804"));
				if (parentInfo != null) {
					nvp = new ArrayList<NameValuePair>();
					nvp.add(new BasicNameValuePair("strCode", parentInfo
							.getCode()));
				}
				// Blocking network call, which is why it runs off the UI thread.
				ret = Caller.doSoap(SelectMoreArea.this, nvp, "Common.asmx",
						"GetLocationNew");
				progressUtil.dismiss();
				// When the check fails, nothing is shown and the list keeps its previous rows.
				if (Utils.checkData(SelectMoreArea.this, ret) && ret != null) {
					@SuppressWarnings("unchecked")
					final ArrayList<CodeInfo> areaInfos = (ArrayList<CodeInfo>) Caller
							.loadObjectByJsonType(ret,
									new TypeToken<ArrayList<CodeInfo>>() {
									});
					// Only the top level (empty code) gets the parent entry prepended, making it
					// row 0 for addSelected.
					if (parent != null && "".equals(parent.getCode())) {
						areaInfos.add(0, parent);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The list is swapped on the UI thread together with the notify the
							// adapter needs.
							selectInfos = areaInfos;
							selectAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Resets the shared static selection and collapses the panel state for the next screen that
	 * opens; it does not touch the views of an open screen.
	 */
	public static void deleteRes() {
		selectedInfos = null;
		selectedInfos = new ArrayList<CodeInfo>();
		isExpand = false;
	}
}
