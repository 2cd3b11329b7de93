/*
 * Shows the account tab, which holds either a logon form or a home list of activity counters,
 * chosen from the static session state in HrApplication. onResume calls setDefaultView, which
 * shows the logon view when logged out and otherwise calls showHome. showHome rebuilds the home
 * view through initMyXingda with zero counts, then getData fetches six counters from the SOAP
 * service on a worker thread and posts them to initData on the UI thread. A successful logon and
 * the logout dialog switch between the two views through showView, which swaps the tab content and
 * the title-bar logout button.
 */
package com.hr1288.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.rm.ResumeHome;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.CornerNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyXingdaActivity extends BaseActivity {
	LayoutInflater inflater;

	ProgressUtil progressUtil;
	/**
	 * The logon and home views are inflated again each time they are shown, so neither keeps its
	 * previous state.
	 */
	View logonView;
	View home;
	/**
	 * Inflated in initMyXingda and added to the title bar by showView for any view other than the
	 * logon form.
	 */
	View logOutView;

	CornerNoScrollListView cornerNoScrollListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUtil = new ProgressUtil(this);
		title.setText(R.string.main_tab3);
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view, this.titleLeftContent);
		Utils.goBack(this.getWindow().getDecorView(), new GoBack() {
			public void goBack() {
				MyXingdaActivity.this.finish();
			}

		});
	}

	public void setDefaultView() {
		// When logged out, the logon form is rebuilt on every resume, so anything typed into it
		// earlier is discarded.
		if (!HrApplication.isLogon) {
			initLogonView();
			// home is still null if no logon has happened yet in this activity.
			if (home != null) {
				home.startAnimation(HrApplication.leftOutAnimation);
			}
			logonView.startAnimation(HrApplication.leftInAnimation);
			showView(logonView);
		} else {
			showHome(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setDefaultView();
	}

	/**
	 * view is the view being replaced: logonView after a logon, or null when called from
	 * setDefaultView.
	 */
	public void showHome(View view) {
		if (view != null) {
			view.startAnimation(HrApplication.rightOutAnimation);
		}
		// Must run before the animation below, because it is what assigns home and
		// cornerNoScrollListView.
		initMyXingda();
		home.startAnimation(HrApplication.rightInAnimation);
		home.clearFocus();
		home.requestFocus();
		cornerNoScrollListView.clearFocus();
		cornerNoScrollListView.requestFocus();
		showView(home);
		// The rows show zeros until this request answers.
		getData();
	}

	public void getData() {
		new Thread() {

			public void run() {
				try {
					// Gives this worker thread a Looper so code called here that needs one does
					// not throw; the loop itself is never started.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accountGuid",
							HrApplication.userid));
					Log.d(this.getClass().getName(), "params:" + params);
					String datas = Caller.doSoap(MyXingdaActivity.this, params,
							"JobSeeker.asmx", "MyXingDa");
					Log.d(this.getClass().getName(), "datas:" + datas);

					// A reply that fails the check or is empty leaves the zero counts in place. A
					// missing key makes getInt throw, which the catch below logs.
					if (Utils.checkData(MyXingdaActivity.this, datas)) {
						if (datas != null && !"".equals(datas)) {
							JSONObject jsonObject = new JSONObject(datas);

							// The order here fixes the indices initData reads: 0 viewNum, 1
							// interViewNum, 2 applyJobNum, 3 favJobNum, 4 FreeSceneRecruitment, 5
							// searchNum.
							final int[] ds = new int[6];
							int j = 0;
							ds[j++] = jsonObject.getInt("viewNum");
							ds[j++] = jsonObject.getInt("interViewNum");
							ds[j++] = jsonObject.getInt("applyJobNum");
							ds[j++] = jsonObject.getInt("favJobNum");
							ds[j++] = jsonObject
									.getInt("FreeSceneRecruitment");
							ds[j++] = jsonObject.getInt("searchNum");

							// initData replaces the list adapter, so it has to run on the UI
							// thread.
							runOnUiThread(new Runnable() {
								public void run() {
									initData(ds);
								}
							});
						}
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "getData:" + e.toString());
				}
			}
		}.start();
	}

	public void showView(View view) {
		// The logon form gets default gravity and an empty right title area; every other view is
		// centred and gets the logout button.
		tabContent.removeAllViews();
		tabContent.setPadding(5, 5, 5, 5);
		if (view == logonView) {
			titleRightContent.removeAllViews();
			tabContent.setGravity(Gravity.NO_GRAVITY);
		} else {

			titleRightContent.addView(logOutView);
			tabContent.setGravity(Gravity.CENTER);
		}
		tabContent.addView(view);
	}

	/**
	 * Asks for confirmation first; only the positive button clears the session.
	 */
	public void doLogout(View view) {
		new AlertDialog.Builder(MyXingdaActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dlog_tip_title_text)
				.setMessage(R.string.ask_logout_text)
				.setPositiveButton(R.string.logout_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Resets the shared session fields; seekerid goes back to "0", not
								// to an empty string.
								HrApplication.isLogon = false;
								HrApplication.myemail = "";
								HrApplication.userid = "";
								HrApplication.seekerid = "0";
								// logonView is null when the user was already logged on at the
								// first resume, so initLogonView never ran.
								if (logonView == null) {
									initLogonView();
								}
								if (home != null) {
									home
											.startAnimation(HrApplication.leftOutAnimation);
								}
								logonView
										.startAnimation(HrApplication.leftInAnimation);
								title.setText(R.string.main_tab3);

								showView(logonView);
							}
						}).setNegativeButton(R.string.cancel_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Builds eight rows: the resume row with empty count and unit, six counter rows taking
	 * datas[0] to datas[5] in order, and a QR row with no count or unit. For example, datas
	 * {3,0,2,5,0,1} puts 3 on the resume-view row and 1 on the search row.
	 */
	public void initData(int[] datas) {
		ArrayList<HashMap<String, Object>> mydatas = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_my_resume2);
		map.put("text", getString(R.string.my_rm_text));
		map.put("count", "");
		map.put("unit", "");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_resumeview);
		map.put("text", getString(R.string.resume_look_count));
		map.put("count", datas[0]);
		map.put("unit", "次");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_myinterview);
		map.put("text", getString(R.string.notyfy_count));
		map.put("count", datas[1]);
		map.put("unit", "条");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_myapplejob);
		map.put("text", getString(R.string.applyed_count));
		map.put("count", datas[2]);
		map.put("unit", "个");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_myconllectjob);
		map.put("text", getString(R.string.collect_count));
		map.put("count", datas[3]);
		map.put("unit", "个");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_myjoinrecruit);
		map.put("text", getString(R.string.local_count));
		map.put("count", datas[4]);
		map.put("unit", "次");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_myresumesearch);
		map.put("text", getString(R.string.search_count));
		map.put("count", datas[5]);
		map.put("unit", "次");
		mydatas.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon_qr_read);
		map.put("text", getString(R.string.search_qr));
		mydatas.add(map);

		// The from and to arrays pair up by position: icon to left_image, text to text, unit to
		// unit, count to count.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, mydatas,
				R.layout.my_xingda_item, new String[] { "icon", "text", "unit",
						"count" }, new int[] { R.id.left_image, R.id.text,
						R.id.unit, R.id.count });
		cornerNoScrollListView.setAdapter(simpleAdapter);
	}

	public void initMyXingda() {
		home = inflater.inflate(R.layout.my_xingda, null);
		// The greeting title is set from HrApplication.myname each time the home view is built.
		title.setText("您好," + HrApplication.myname);
		titleRightContent.removeAllViews();
		logOutView = inflater.inflate(R.layout.logout_banner, null);

		cornerNoScrollListView = (CornerNoScrollListView) home
				.findViewById(R.id.list);
		// Fills the list with zero counts so it shows something before getData returns.
		initData(new int[6]);
		cornerNoScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position is the row index from initData, so each case must stay in step with the
				// row order built there.
				switch (position) {
				case 0:
					intent.setClass(MyXingdaActivity.this, ResumeHome.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(MyXingdaActivity.this,
							WhoScanResume.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(MyXingdaActivity.this, NotifyActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(MyXingdaActivity.this,
							ApplyRecordActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.setClass(MyXingdaActivity.this,
							JobCollectActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(MyXingdaActivity.this,
							JoinedLocal.class);
					startActivity(intent);
					break;
				case 7:
					intent.setClass(MyXingdaActivity.this, Goto_QR.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * UserUtil wires up the logon form. Its callback is sent through runOnUiThread because it may
	 * come from another thread. logonView is passed so that showHome animates it out.
	 */
	public void initLogonView() {
		logonView = inflater.inflate(R.layout.logon, null);

		UserUtil.showLogonView(this, logonView, new AfterLogon() {
			public void doSome() {
				MyXingdaActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showHome(logonView);
					}
				});
			}
		});
	}

	public void regUser(View view) {
		UserUtil.showUserReg(this);
	}
}
