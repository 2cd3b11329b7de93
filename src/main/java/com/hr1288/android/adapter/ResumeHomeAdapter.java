/*
 * Shows one row per resume from the maps in datas and gives each row a refresh button and a delete
 * button. Each button passes its row's map to refRm or delRm. Both methods send the map's
 * ResumeGuid and HrApplication.userid to a SOAP service on a new thread. They then post toasts and
 * list changes back through the activity's UI thread. Each request opens the shared progressUtil
 * before it starts and closes it once the call returns.
 */
package com.hr1288.android.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.rm.ResumeHome;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.DateUtil;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeHomeAdapter extends BaseAdapter {

	/**
	 * Row maps keyed by the service field names that getView reads. refRm edits a map's
	 * UpdateTimeString and delRm removes maps, and both changes run on the UI thread.
	 */
	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	ResumeHome activity;
	ProgressUtil progressUtil;

	public ResumeHomeAdapter(ResumeHome activity) {
		this.activity = activity;
		// One progress helper serves every refresh and delete, so overlapping requests show and
		// dismiss the same indicator.
		this.progressUtil = new ProgressUtil(activity);
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Returns the position, not the map; code that needs the row data reads it from the view tag
	 * set in getView.
	 */
	public Object getItem(int position) {

		return position;
	}

	public int getCount() {

		return datas.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = datas.get(position);

		View item = convertView;
		// A recycled row is reused when offered; every field below is set again on each call, so a
		// reused row shows none of its old data.
		if (null == convertView) {
			item = LayoutInflater.from(activity).inflate(
					R.layout.rm_home_item, null);
		}

		ImageView rm_type_image = (ImageView) item
				.findViewById(R.id.rm_type_image);
		// ResuemType holds a JSONObject. A Code of "1" shows the attachment icon. Any other code,
		// or a missing Code that throws, gives a transparent background so a recycled row loses
		// the icon.
		JSONObject jsonObject = (JSONObject) map.get("ResuemType");
		try {
			String codeRmType = jsonObject.getString("Code");
			if ("1".equals(codeRmType)) {
				rm_type_image.setBackgroundResource(R.drawable.attachment);
			} else {
				rm_type_image.setBackgroundColor(activity.getResources().getColor(R.color.trans));
			}
		} catch (JSONException e) {
			rm_type_image.setBackgroundColor(activity.getResources().getColor(R.color.trans));
			Log.e(getClass().getName(), e.toString());
		}

		TextView rm_name = (TextView) item.findViewById(R.id.rm_name);
		rm_name.setText((CharSequence) map.get("ResumeName"));

		ProgressBar rm_progress = (ProgressBar) item
				.findViewById(R.id.rm_progress);
		rm_progress.setMax(100);
		// The score is read against the maximum of 100 set above, so 75 fills three quarters of
		// the bar and the text shows 75%. The value must be present because setProgress unboxes
		// it.
		Integer prog = (Integer) map.get("ResumeScore");
		rm_progress.setProgress(prog);
		TextView rm_progress_text = (TextView) item
				.findViewById(R.id.rm_progress_text);
		rm_progress_text.setText("完整:" + prog + "%");

		TextView rm_viewed_count = (TextView) item
				.findViewById(R.id.rm_viewed_count);
		// Html.fromHtml renders the font tag, so only the number is coloured and the label stays
		// plain.
		rm_viewed_count.setText(Html.fromHtml("被查看  <font color=\"#FE964D\">"
				+ ((Integer) map.get("ViewNum")) + "</font>" + " 次"));

		TextView rm_searched_count = (TextView) item
				.findViewById(R.id.rm_searched_count);
		rm_searched_count.setText(Html
				.fromHtml("被搜索  <font color=\"#FE964D\">"
						+ ((Integer) map.get("SearchNum")) + "</font>" + " 次"));

		TextView rm_notify_count = (TextView) item
				.findViewById(R.id.rm_notify_count);
		rm_notify_count.setText(Html
				.fromHtml("面试通知  <font color=\"#FE964D\">"
						+ ((Integer) map.get("InterViewNum")) + "</font>"
						+ " 条"));

		TextView rm_pre_ref_time = (TextView) item
				.findViewById(R.id.rm_pre_ref_time);
		rm_pre_ref_time.setText(Html.fromHtml(activity
				.getString(R.string.rm_pre_ref_time) + "<font color=\"#FE964D\">"
				+ ((String) map.get("UpdateTimeString")) + "</font>"));

		Button ref_btn = (Button) item.findViewById(R.id.ref_btn);
		// The listener captures this binding's map. A recycled view gets a new listener on each
		// call, so the click acts on the row shown now.
		ref_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				refRm(map);
			}
		});
		Button del_btn = (Button) item.findViewById(R.id.del_btn);
		del_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				delRm(map);
			}

		});

		// The tag lets code that holds the row view reach its map.
		item.setTag(map);
		return item;
	}

	// 刷新简历
	public void refRm(final HashMap<String, Object> map) {
		// The id is read before the thread starts, and the thread uses only this final copy.
		final String rmid = (String) map.get("ResumeGuid");
		progressUtil.show("请稍候,正在刷新...");
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					// Each refresh runs on a new thread, so Looper.prepare runs once per thread,
					// as it requires.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("resumeguid", rmid));
					params.add(new BasicNameValuePair("AccountGuid",
							HrApplication.userid));

					// The response string picks the outcome below: "1" means success, null, empty
					// or "0" means failure, and "-1" means a network error. Any other value only
					// closes the progress.
					String datas = Caller.doSoap(activity, params,
							"Resume.asmx", "RefreshRm");

					// Dismissed before the branches so the indicator closes for every response,
					// including unrecognised ones.
					progressUtil.dismiss();

					if ("1".equals(datas)) {
						activity.runOnUiThread(new Runnable() {

							public void run() {
								ToastUtil.show(activity, "刷新成功");
								// The map is still held in datas, so updating it in place to
								// today's date from DateUtil.getDate("-") and notifying redraws
								// the row with the new time.
								map.put("UpdateTimeString", DateUtil.getDate("-"));
								notifyDataSetChanged();
							}
						});

					}
					if (null == datas || "".equals(datas) || "0".equals(datas)) {
						activity.runOnUiThread(new Runnable() {

							public void run() {
								ToastUtil.show(activity, "刷新失败，请稍后重试");
							}
						});
					}
					if ("-1".equals(datas)) {
						activity.runOnUiThread(new Runnable() {

							public void run() {
								ToastUtil.showNetError(activity);
							}
						});

					}
				} catch (Exception e) {
					// On an exception the progress closes and the user sees no message; only the
					// log records it.
					progressUtil.dismiss();
					Log.e(getClass().getName(), "refRm：" + e.toString());
				}
			}
		};
		th.start();
	}

	// 删除简历
	public void delRm(final HashMap<String, Object> map) {

		// Nothing is sent until the user confirms; the negative button only cancels the dialog.
		AlertDialog dlog = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dlog_tip_title_text)
				.setMessage(R.string.ask_del_rm_text)
				.setPositiveButton(R.string.ok_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final String rmid = (String) map
										.get("ResumeGuid");
								progressUtil.show("请稍后,正在删除...");
								Thread t = new Thread() {

									@Override
									public void run() {
										try {
											Looper.prepare();
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											params.add(new BasicNameValuePair(
													"resumeguid", rmid));
											params.add(new BasicNameValuePair(
													"AccountGuid",
													HrApplication.userid));

											// "1" removes the row, "0" shows an operation failure
											// toast and "-1" a network error toast. Other values
											// show nothing.
											String data = Caller.doSoap(
													activity, params,
													"Resume.asmx", "DeleteRm");
											// Closed before the branches so any returned value
											// clears the indicator.
											progressUtil.dismiss();
											if ("1".equals(data)) {
												activity.runOnUiThread(new Runnable() {

													public void run() {
														ToastUtil.showOpSuccess(activity);
														// The map is removed on the UI thread, which is the
														// same thread the list reads datas on during redraw.
														datas.remove(map);
														//如果全部刷除小于3时,显示添加按钮
														if(datas.size()<3){
															activity.add_btn.setVisibility(View.VISIBLE);
														}
														notifyDataSetChanged();
													}
												});

											} else if ("0".equals(data)) {
												activity.runOnUiThread(new Runnable() {

													public void run() {
														ToastUtil
																.show(activity,
																		"操作失败，请稍后重试");
													}
												});
											} else if ("-1".equals(data)) {
												activity.runOnUiThread(new Runnable() {

													public void run() {
														ToastUtil
																.show(activity,
																		"网络出错，请稍后重试");
													}
												});
											}
										} catch (Exception e) {
											Log.e(getClass().getName(),
													e.toString());
										}
									}
								};
								t.start();
							}
						})
				.setNegativeButton(R.string.cancel_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
		dlog.show();
	}
}
