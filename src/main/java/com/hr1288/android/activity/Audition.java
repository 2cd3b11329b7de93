/*
 * Lists companies in an interview hall one page at a time, with buttons for the next and previous
 * page. onCreate and onClick call getData with a page number. getData fetches that page by SOAP on
 * a worker thread and derives the page total from Jobcount. It then sets the two buttons'
 * visibility and passes the page's JSON array to MyAdapter, whose setList stores it in the static
 * jobLists. getconvertView builds each row from jobLists: the company name, a QQ online or offline
 * icon, a "more" button, and up to six job links parsed from the row's jobinfo text.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audition extends UmengActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this screen shares it. The adapter reads its rows from here,
     * and setList sets it.
     */
    public static JSONArray jobLists;
    Button audition_more;
    Button back_page;
    LayoutInflater inflater;
    /**
     * These fields hold only the views of the most recently built row, because getconvertView
     * reassigns them for every row. The click listeners it sets capture final locals rather than
     * reading these fields later.
     */
    TextView job_1;
    TextView job_2;
    TextView job_3;
    TextView job_4;
    TextView job_5;
    TextView job_6;
    ListView listView;
    Button load_more_btn;
    MyAdapter mAdapter;
    ImageButton offline;
    ImageButton online;
    ProgressUtil progressUtil;
    /**
     * Current page, counted from 1. onClick raises or lowers it before fetching, and getData hides
     * back_page on page 1 and load_more_btn on the last page.
     */
    private int pageNo = 1;
    private int PageSize = 30;
    /**
     * Starts at 30 and is overwritten from Jobcount by each successful response.
     */
    private int PageNOTotal = 30;
    /**
     * Sent as the search keyword. Nothing in this class changes it from "".
     */
    private String KeyWord = "";

    public int getPageNOTotal() {
        return this.PageNOTotal;
    }

    public void setPageNOTotal(int pageNOTotal) {
        this.PageNOTotal = pageNOTotal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auditions);
        this.progressUtil = new ProgressUtil(this);
        this.inflater = LayoutInflater.from(this);
        this.inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
        Utils.goBack(getWindow().getDecorView(), new UmengActivity.GoBack() {
            @Override
            public void goBack() {
                Audition.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tab_title)).setText("面试大厅");
        this.load_more_btn = (Button) findViewById(R.id.load_more_btn);
        this.back_page = (Button) findViewById(R.id.back_page);
        this.listView = (ListView) findViewById(R.id.audition);
        // getData starts before mAdapter is created. This works because the adapter is only used
        // inside runOnUiThread blocks, and those cannot run until onCreate has returned on the UI
        // thread.
        getData(this.pageNo);
        this.mAdapter = new MyAdapter();
        this.load_more_btn.setOnClickListener(this);
        this.back_page.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button refetches a whole page, and the new page replaces the list rather than
        // extending it.
        switch (v.getId()) {
            case R.id.load_more_btn:
                this.pageNo++;
                getData(this.pageNo);
                return;
            case R.id.back_page:
                this.pageNo--;
                getData(this.pageNo);
                return;
            default:
                return;
        }
    }

    public void getData(final int pageNo) {
        // Shown here on the UI thread and dismissed by the worker thread once the request returns.
        this.progressUtil.show("请稍候,正在刷新...");
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("PageNo", String.valueOf(pageNo)));
                params.add(new BasicNameValuePair("PageSize", String.valueOf(Audition.this.PageSize)));
                params.add(new BasicNameValuePair("KeyWord", Audition.this.KeyWord));
                // Blocking SOAP request for the page to the InterviewcomList method.
                final String data = Caller.doSoap(Audition.this, params, "JobSeeker.asmx", "InterviewcomList");
                Audition.this.progressUtil.dismiss();
                // A null or empty result only hides the more button. The == tests match only the
                // very same string object, so a "0" or "-1" built at run time falls through to the
                // equals checks below.
                if ("".equals(data) || data == null || data == "-1" || data == "0") {
                    Audition.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Audition.this.load_more_btn.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // "0" means no data for this request: a toast says so and the list is left
                // unchanged.
                if (data == "0" || "0".equals(data)) {
                    Audition.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(Audition.this.getApplicationContext(), "暂无数据");
                        }
                    });
                    return;
                }
                // "-1" is reported to the user as a network error, and nothing else changes.
                if (data == "-1" || "-1".equals(data)) {
                    Audition.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(Audition.this.getApplicationContext(), "网络出错了，请检测网络是否可用");
                        }
                    });
                } else if (data != null && !"".equals(data)) {
                    // The JSON parsing itself runs on the UI thread inside this Runnable. The
                    // nested runOnUiThread calls below are made from the UI thread, so each runs
                    // at once and in order.
                    Audition.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject resjson = new JSONObject(data);
                                // getInt throws when Jobcount is missing or not a number, which
                                // ends in the error toast in the catch below.
                                int Jobcount = resjson.getInt("Jobcount");
                                // Integer division. For example, Jobcount 65 with PageSize 30
                                // gives 64 / 30 = 2, so the total is 3; Jobcount 60 gives 2. Jobcount
                                // 0 gives a total of 1.
                                int count = (Jobcount - 1) / Audition.this.PageSize;
                                Audition.this.setPageNOTotal(count + 1);
                                // On the last page the more button is hidden, and on any other
                                // page it is shown. For example, a total of 3 hides it only on
                                // page 3.
                                if (pageNo == Audition.this.getPageNOTotal()) {
                                    Audition.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audition.this.load_more_btn.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                if (pageNo != Audition.this.getPageNOTotal()) {
                                    Audition.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audition.this.load_more_btn.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                // The previous-page button is hidden on page 1 and shown on any
                                // later page.
                                if (pageNo == 1) {
                                    Audition.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audition.this.back_page.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                if (pageNo != 1) {
                                    Audition.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audition.this.back_page.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                // getJSONArray throws when joblist is missing. The buttons already
                                // set above then stay as they are, and the old list is still
                                // shown.
                                JSONArray joblist = resjson.getJSONArray("joblist");
                                // setList replaces jobLists with this page instead of adding
                                // to it. setAdapter then redraws the list from the top.
                                Audition.this.mAdapter.setList(joblist);
                                Audition.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Audition.this.listView.setAdapter(Audition.this.mAdapter);
                                    }
                                });
                            } catch (JSONException e) {
                                // Runs on the UI thread because this catch is inside the Runnable,
                                // so the toast can be shown directly.
                                ToastUtil.show(Audition.this.getApplicationContext(), "出错了，请稍后再试");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds a fresh row view for the given position on every call, without reusing an old view.
     * Most missing fields fall back to defaults through the opt getters, but CompanyID is read
     * with getInt.
     */
    View getconvertView(int position) throws JSONException {
        final JSONObject _jsonObject = jobLists.optJSONObject(position);
        String company_name = _jsonObject.optString("CompanyName");
        // A missing CompanyName, IsOnline or jobinfo reads as "", false (offline) and no jobs, so
        // the row is still built.
        boolean IsOnline = _jsonObject.optBoolean("IsOnline");
        String jobinfo = _jsonObject.optString("jobinfo");
        View view = View.inflate(this, R.layout.audition_item, null);
        TextView com_name = (TextView) view.findViewById(R.id.com_name);
        this.job_1 = (TextView) view.findViewById(R.id.job_1);
        this.job_2 = (TextView) view.findViewById(R.id.job_2);
        this.job_3 = (TextView) view.findViewById(R.id.job_3);
        this.job_4 = (TextView) view.findViewById(R.id.job_4);
        this.job_5 = (TextView) view.findViewById(R.id.job_5);
        this.job_6 = (TextView) view.findViewById(R.id.job_6);
        this.online = (ImageButton) view.findViewById(R.id.online);
        this.offline = (ImageButton) view.findViewById(R.id.offline);
        this.audition_more = (Button) view.findViewById(R.id.audition_more);
        // Opens the screen with all of this company's jobs. If CompanyID is missing, the exception
        // is only printed and nothing opens.
        this.audition_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int CompanyID = _jsonObject.getInt("CompanyID");
                    Intent intent = new Intent(Audition.this.getApplicationContext(), ComAllJobActivity.class);
                    intent.putExtra("comid", String.valueOf(CompanyID));
                    Audition.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the company name opens its detail screen, passing both the id as text and the
        // name.
        com_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int CompanyID = _jsonObject.getInt("CompanyID");
                    String CompanyName = _jsonObject.getString("CompanyName");
                    Intent intent = new Intent(Audition.this.getApplicationContext(), ComDetailActivity.class);
                    intent.putExtra("comid", String.valueOf(CompanyID));
                    intent.putExtra("comname", CompanyName);
                    Audition.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Exactly one of the two icons is visible: online when IsOnline is true, and offline
        // otherwise.
        if (IsOnline) {
            this.online.setVisibility(View.VISIBLE);
            this.offline.setVisibility(View.GONE);
        } else if (!IsOnline) {
            this.online.setVisibility(View.GONE);
            this.offline.setVisibility(View.VISIBLE);
        }
        // Opens the QQ chat web page for the row's QQ value through ACTION_VIEW. If QQ is missing,
        // the exception is only printed.
        this.online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String QQ = _jsonObject.getString("QQ");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://wpa.qq.com/msgrd?v=3&uin=" + QQ + "&site=qq&menu=yes");
                    intent.setData(content_url);
                    Audition.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(Audition.this.getApplicationContext(), "该QQ不在线");
            }
        });
        // jobinfo is split on "|", and the first piece is skipped. Each later piece is split on
        // ",", with field 0 as the job guid and field 2 as the job name, so each needs at least
        // three fields. For example, "x|g1,a,Clerk|g2,b,Driver" fills job_1 with Clerk (g1) and
        // job_2 with Driver (g2). An empty jobinfo yields one piece and no jobs, and pieces past
        // the sixth are ignored.
        String[] jobs = jobinfo.split("\\|");
        for (int i = 1; i < jobs.length; i++) {
            String[] jobFields = jobs[i].split(",");
            if (i == 1) {
                final String JobName = jobFields[2];
                final String JobPostGuid = jobFields[0];
                // Read with getInt, so a missing CompanyID throws out of getconvertView only when
                // the row has at least one job.
                final int CompanyID = _jsonObject.getInt("CompanyID");
                this.job_1.setText(JobName);
                this.job_1.setVisibility(View.VISIBLE);
                this.job_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid);
                        intent.putExtra("comid", String.valueOf(CompanyID));
                        Audition.this.startActivity(intent);
                    }
                });
            } else if (i == 2) {
                final String JobName2 = jobFields[2];
                final String JobPostGuid2 = jobFields[0];
                final int CompanyID2 = _jsonObject.getInt("CompanyID");
                this.job_2.setText(JobName2);
                this.job_2.setVisibility(View.VISIBLE);
                this.job_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid2);
                        intent.putExtra("comid", String.valueOf(CompanyID2));
                        Audition.this.startActivity(intent);
                    }
                });
            } else if (i == 3) {
                final String JobName3 = jobFields[2];
                final String JobPostGuid3 = jobFields[0];
                final int CompanyID3 = _jsonObject.getInt("CompanyID");
                this.job_3.setText(JobName3);
                this.job_3.setVisibility(View.VISIBLE);
                this.job_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid3);
                        intent.putExtra("comid", String.valueOf(CompanyID3));
                        Audition.this.startActivity(intent);
                    }
                });
            } else if (i == 4) {
                final String JobName4 = jobFields[2];
                final String JobPostGuid4 = jobFields[0];
                final int CompanyID4 = _jsonObject.getInt("CompanyID");
                this.job_4.setText(JobName4);
                this.job_4.setVisibility(View.VISIBLE);
                this.job_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid4);
                        intent.putExtra("comid", String.valueOf(CompanyID4));
                        Audition.this.startActivity(intent);
                    }
                });
            } else if (i == 5) {
                final String JobName5 = jobFields[2];
                final String JobPostGuid5 = jobFields[0];
                final int CompanyID5 = _jsonObject.getInt("CompanyID");
                this.job_5.setText(JobName5);
                this.job_5.setVisibility(View.VISIBLE);
                this.job_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid5);
                        intent.putExtra("comid", String.valueOf(CompanyID5));
                        Audition.this.startActivity(intent);
                    }
                });
            } else if (i == 6) {
                final String JobName6 = jobFields[2];
                final String JobPostGuid6 = jobFields[0];
                final int CompanyID6 = _jsonObject.getInt("CompanyID");
                this.job_6.setText(JobName6);
                this.job_6.setVisibility(View.VISIBLE);
                this.job_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Audition.this, JobDetailActivity.class);
                        intent.putExtra("jobguid", JobPostGuid6);
                        intent.putExtra("comid", String.valueOf(CompanyID6));
                        Audition.this.startActivity(intent);
                    }
                });
            }
        }
        // A tab character is appended after the name in the text.
        com_name.setText(company_name + '\t');
        return view;
    }

    /**
     * Rows come from the static jobLists. getCount is only reached after setAdapter, which runs
     * only after setList has set it.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * A null array is ignored, so the previous page stays in jobLists.
         */
        public void setList(JSONArray jobList) {
            if (jobList != null) {
                Audition.jobLists = jobList;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return Audition.jobLists.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                // Returns null when the index cannot be read, because the exception is only
                // printed.
                object = Audition.jobLists.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids restart at 0 on every page.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Only a CompanyID missing from a row with jobs still throws here; the passed
                // convertView is then returned, and it may be null.
                convertView = Audition.this.getconvertView(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
