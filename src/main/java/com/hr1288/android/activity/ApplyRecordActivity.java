/*
 * Shows the logged-in seeker's job applications in a paged list, with the server's total count in
 * the title. onCreate wires the back button, a load-more footer that raises PageNo and calls
 * getData, and row clicks that open the job detail screen. getData fetches one page by SOAP on a
 * worker thread and parses it into row maps. It then hands them to the UI thread, which replaces
 * or appends the adapter's rows. PageNo and iacount are written on the worker thread and read on
 * the UI thread.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.ApplyRecordAdapter;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.CornerListView;
import com.hr1288.android.view.LoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyRecordActivity extends UmengActivity {
    ApplyRecordAdapter applyRecordAdapter;
    CornerListView cornerListView;
    LayoutInflater inflater;
    LoadMoreView loadMoreView;
    ProgressUtil progressUtil;
    TextView title;
    /**
     * Page to fetch next, counted from 1. The load-more callback raises it before fetching, and
     * getData lowers it again when that fetch is rejected or throws.
     */
    int PageNo = 1;
    int PageSize = 40;
    /**
     * Total number of applications, taken from the response's jobcount. It is shown in the title
     * and compared with the loaded row count to decide when the footer goes.
     */
    int iacount = 0;
    String titleStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_count);
        this.PageNo = 1;
        this.progressUtil = new ProgressUtil(this);
        this.cornerListView = (CornerListView) findViewById(R.id.list);
        this.inflater = LayoutInflater.from(this);
        this.title = (TextView) findViewById(R.id.tab_title);
        this.titleStr = getString(R.string.applyed_count);
        // The title reads the label followed by "(0)" until the first response sets iacount.
        this.title.setText(this.titleStr + "(" + this.iacount + ")");
        this.inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
        Utils.goBack(getWindow().getDecorView(), new UmengActivity.GoBack() {
            @Override
            public void goBack() {
                ApplyRecordActivity.this.finish();
            }
        });
        this.loadMoreView = new LoadMoreView(this);
        this.loadMoreView.setLoadMore(new LoadMore() {
            @Override
            public void loadMore(String Tag) {
                ApplyRecordActivity.this.PageNo++;
                ApplyRecordActivity.this.getData(Constants.load_type_loadmore);
            }
        });
        this.loadMoreView.setLoadMoreButton(this.cornerListView, LoadMoreView.view_type_corner, null);
        this.cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's map is read back from the clicked view's tag, so this cast depends on
                // the adapter tagging each row view with its HashMap.
                HashMap<String, Object> map = (HashMap) view.getTag();
                Intent intent = new Intent(ApplyRecordActivity.this, JobDetailActivity.class);
                // The string concatenation turns a missing (null) value into the text "null" as
                // the extra.
                intent.putExtra("jobguid", "" + map.get("JobPostGuid"));
                intent.putExtra("comid", "" + map.get("CommpanyID"));
                ApplyRecordActivity.this.startActivity(intent);
            }
        });
        // The first load uses the normal type, which shows the progress dialog and replaces any
        // rows already in the adapter.
        getData(Constants.load_type_normal);
    }

    /**
     * loadtype chooses between a normal load, which shows and dismisses the progress dialog and
     * replaces the rows, and a load-more, which appends rows and undoes the PageNo increment when
     * the page cannot be used.
     */
    public void getData(int loadtype) {
        if (loadtype == Constants.load_type_normal) {
            this.progressUtil.showLoadData();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("PageNo", String.valueOf(ApplyRecordActivity.this.PageNo)));
                    params.add(new BasicNameValuePair("PageSize", String.valueOf(ApplyRecordActivity.this.PageSize)));
                    params.add(new BasicNameValuePair("RGuid", ""));
                    params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
                    // Blocking SOAP request for one page of QueryApply. Its text result goes
                    // through Utils.checkData before any parsing.
                    String result = Caller.doSoap(ApplyRecordActivity.this, params, "JobSeeker.asmx", "QueryApply");
                    if (loadtype == Constants.load_type_normal) {
                        // Dismissed before the result is checked, so the dialog closes for usable
                        // and rejected responses alike.
                        ApplyRecordActivity.this.progressUtil.dismiss();
                    }
                    if (Utils.checkData(ApplyRecordActivity.this, result)) {
                        if (result != null && !"".equals(result)) {
                            JSONObject resjson = new JSONObject(result);
                            ApplyRecordActivity.this.iacount = resjson.getInt("jobcount");
                            JSONArray jsonArray = resjson.getJSONArray("ApplicationInfoList");
                            int count = jsonArray.length();
                            ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
                            // JSONObject.get throws when a key is missing, so one incomplete item
                            // sends the whole page to the catch below and no rows from it are
                            // shown.
                            for (int i = 0; i < count; i++) {
                                HashMap<String, Object> map = new HashMap<>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("Guid", jsonObject.get("Guid"));
                                map.put("JobPostGuid", jsonObject.get("JobPostGuid"));
                                map.put("JobName", jsonObject.get("JobName"));
                                map.put("CommpanyID", jsonObject.get("CommpanyID"));
                                map.put("CommpanyName", jsonObject.get("CommpanyName"));
                                map.put("ResumeGuid", jsonObject.get("ResumeGuid"));
                                map.put("StatusID", jsonObject.get("StatusID"));
                                map.put("ResumeName", jsonObject.get("ResumeName"));
                                map.put("CreateTimeString", jsonObject.get("CreateTimeString"));
                                map.put("UpdateTimeString", jsonObject.get("UpdateTimeString"));
                                datas.add(map);
                            }
                            // Views may only be touched on the UI thread, so the parsed rows are
                            // handed over in this Runnable.
                            ApplyRecordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplyRecordActivity.this.title.setText(ApplyRecordActivity.this.titleStr + "(" + ApplyRecordActivity.this.iacount + ")");
                                    // The adapter and the footer are created on the first usable
                                    // response only. Later responses reuse the same adapter.
                                    if (ApplyRecordActivity.this.applyRecordAdapter == null) {
                                        ApplyRecordActivity.this.loadMoreView.addFooterView();
                                        ApplyRecordActivity.this.applyRecordAdapter = new ApplyRecordAdapter(ApplyRecordActivity.this);
                                        ApplyRecordActivity.this.cornerListView.setAdapter(ApplyRecordActivity.this.applyRecordAdapter);
                                    }
                                    if (loadtype == Constants.load_type_normal) {
                                        // A normal load swaps in the new list object, while a
                                        // load-more appends to the existing one.
                                        ApplyRecordActivity.this.applyRecordAdapter.datas.clear();
                                        ApplyRecordActivity.this.applyRecordAdapter.datas = datas;
                                    } else {
                                        ApplyRecordActivity.this.applyRecordAdapter.datas.addAll(datas);
                                    }
                                    ApplyRecordActivity.this.applyRecordAdapter.notifyDataSetChanged();
                                    // Once every counted row is loaded, the footer is removed. For
                                    // example, with iacount 85 and PageSize 40, pages 1 and 2 give
                                    // 80 rows and the footer stays; page 3 brings the total to 85
                                    // and removes it.
                                    if (ApplyRecordActivity.this.applyRecordAdapter.datas.size() >= ApplyRecordActivity.this.iacount) {
                                        ApplyRecordActivity.this.loadMoreView.removeFooterView();
                                    }
                                }
                            });
                        }
                    } else if (loadtype == Constants.load_type_loadmore) {
                        // A result rejected by checkData is handled like a failed load: the page
                        // is stepped back so the next load-more asks for it again.
                        ApplyRecordActivity.this.PageNo--;
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and the list keeps what it already showed. A
                    // failed load-more steps the page number back, so the next one asks that page again.
                    if (loadtype == Constants.load_type_loadmore) {
                        ApplyRecordActivity.this.PageNo--;
                    }
                    Log.e(getClass().getName(), "加载申请记录：" + e.toString());
                }
            }
        }.start();
    }
}
