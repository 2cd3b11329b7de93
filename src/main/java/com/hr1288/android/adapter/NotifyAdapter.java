/*
 * Lists interview notices for NotifyActivity from the public datas list, one notify_item row per
 * map. Each row shows the job and company, a new or read icon chosen from the Status value, and a
 * creation time. A face image on the row opens the activity's popup menu. Before showing the menu,
 * the adapter writes the row position into notifyActivity.pop_p so the menu action knows which
 * notice it targets.
 */
package com.hr1288.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.activity.NotifyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	/**
	 * Typed as NotifyActivity rather than a plain Context, because the click handler reads and
	 * writes its pop_p, popupMenu and plistView fields.
	 */
	NotifyActivity notifyActivity = null;

	public NotifyAdapter(NotifyActivity notifyActivity) {
		this.notifyActivity = notifyActivity;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(notifyActivity).inflate(
					R.layout.notify_item, null);
		}
		HashMap<String, Object> rowMap = datas.get(position);
		TextView job_name = (TextView) convertView.findViewById(R.id.job_name);
		job_name.setText((CharSequence) rowMap.get("JobName"));
		TextView job_com = (TextView) convertView.findViewById(R.id.job_com);
		job_com.setText((CharSequence) rowMap.get("CompanyName"));
		ImageView notify_state = (ImageView) convertView
				.findViewById(R.id.notify_state);
		// Status is unboxed, so each map must hold an Integer. A value of 0 shows the new-notice
		// icon, and any other value shows the read icon.
		int state = (Integer) rowMap.get("Status");
		if (state == 0) {
			notify_state.setImageResource(R.drawable.icon_new_notify);
		} else {
			notify_state.setImageResource(R.drawable.icon_readed_notify);
		}
		TextView ntime = (TextView) convertView.findViewById(R.id.time);
		ntime.setText((CharSequence) rowMap.get("CreatedOnString"));
		// The lookup may return null if the layout lacks pop_img_face, so the listener is attached
		// only when the view exists.
		final ImageView popImage = (ImageView) convertView.findViewById(R.id.pop_img_face);
		if (popImage != null) {
			popImage.setOnClickListener(new ImageView.OnClickListener() {

				@Override
				public void onClick(View view) {
					// position is final so the handler stores the row it was bound for. pop_p must
					// be set before showMenu so the chosen menu action acts on this notice.
					notifyActivity.pop_p = position;
					notifyActivity.popupMenu.showMenu(notifyActivity, view, notifyActivity.plistView,
							200);
				}
			});
		}
		return convertView;
	}

}
