/*
 * Shows the app's home grid and a title bar whose right side holds either a logon or a logout
 * banner, chosen from the static login state in HrApplication. On create it checks for updates,
 * builds the grid and, when the saved autologon flag is set, logs in on a worker thread. That
 * thread writes the HrApplication user fields and then posts initRight to the UI thread.
 * Autologon, the logon dialog's callback, doLogout and onResume all refresh the banner through
 * initRight. Grid entries for job-seeker pages ask for a logon first when none is active.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.rm.ResumeHome;
import com.hr1288.android.adapter.HomeAdapter;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.PreferencesUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.UserUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeActivity extends UmengActivity {

	private GridView homeGridView;
	
	LinearLayout logon,logout;
	TextView logon_tip;
	
	LayoutInflater inflater;
	
	LinearLayout rightLayout;
	
	/**
	 * Written by the autologon worker thread and read by doLogon on the UI thread, hence volatile;
	 * while it is true, doLogon shows a toast instead of opening a second logon dialog.
	 */
	public volatile boolean logoning = false;//判断是否正在自动登录
	
	
	/**
	 * Asks the Umeng update agent to check for a new version on any network, not only on Wi-Fi.
	 */
	public void checkUpdate(){
	    UmengUpdateAgent.setUpdateOnlyWifi(false);
	    UmengUpdateAgent.update(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        //检测更新
        checkUpdate();
        // Reads the isFirstLaunch flag and stores true when it is not yet set; nothing else in
        // this class reads the flag.
        boolean launchedBefore = PreferencesUtil.readBoolean(this, "isFirstLaunch");
        if(!launchedBefore){
        	PreferencesUtil.addBoolean(this,"isFirstLaunch",true);
        }
        
        inflater = LayoutInflater.from(this);
        rightLayout = (LinearLayout)findViewById(R.id.tab_title_right);//放置登录/登出按钮
        // Both banners are inflated once with no parent and are then swapped in and out of
        // rightLayout by initRight.
        logon = (LinearLayout) inflater.inflate(R.layout.logon_banner, null);//初始化登录按钮
        logout = (LinearLayout) inflater.inflate(R.layout.logout_banner, null);//初始化登出按钮
        logon_tip = (TextView)findViewById(R.id.logon_tip);
        ((TextView)findViewById(R.id.tab_title)).setText(R.string.app_name);
        initGridView();
        // autoLogon runs only after logon_tip and the banners exist, because its callbacks write
        // to them.
        autoLogon();
    }

    //自动登录
    public void autoLogon(){
    	// Runs only when the saved autologon flag is true; the stored account and password are
    	// sent as they are to the UserLogin SOAP method.
    	boolean autoLogon = PreferencesUtil.readBoolean(this, "autologon");
    	if(autoLogon){
    		final String uname = PreferencesUtil.readString(getApplicationContext(), "logonaccount");
    		final String pwd = PreferencesUtil.readString(getApplicationContext(), "logonpsw");
    		logon_tip.setText(R.string.logoning_text);
    		
    		new Thread(){
    			@Override
    			public void run() {
    				try{
    					// Prepares a Looper for this worker thread before any call is made on it.
    					Looper.prepare();
    					logoning = true;
    					List<NameValuePair> params = new ArrayList<NameValuePair>();
    					params.add(new BasicNameValuePair("strUserName", uname));
    					params.add(new BasicNameValuePair("strPassWord", pwd));
    					
    					String datas = Caller.doSoap(HomeActivity.this,params, 
    												 "Account.asmx", "UserLogin");
    					// Cleared as soon as a reply arrives and before the reply is checked, so
    					// the flag does not block the logon dialog opened in the failure branches.
    					logoning = false;
    					// Reply codes: null or "-1" means a network error and "0" means a wrong
    					// account or password. Both clear the tip and open the logon dialog
    					// through doLogon(null).
    					if(datas==null || "-1".equals(datas)){
    						runOnUiThread(new Runnable(){
								public void run() {
									logon_tip.setText("");
									ToastUtil.show(getApplicationContext(), "网络出错，请稍后重试");
									doLogon(null);
								}
    						});
    					}else if("0".equals(datas)){
    						//登录失败，用户名或密码错误
    						runOnUiThread(new Runnable(){
								public void run() {
									logon_tip.setText("");
									ToastUtil.show(getApplicationContext(),"用户名或密码错误");
									doLogon(null);
								}
    						});
    					}else if(!"".equals(datas)){
    						//登录成功
    						if(datas.split(",").length < 3) throw new Exception("登录失败:"+datas);//回复不全，不改登录状态
							HrApplication.myemail = uname;
    						String[] s = datas.split(",");
    						HrApplication.userid = s[0];
    						HrApplication.seekerid = s[1];
    						HrApplication.mypsw = s[2];
    						// A name is taken only when there are exactly four fields; five or
    						// more fields also get the default name.
    						if(s.length==4){
    							HrApplication.myname = s[3];
    						}else{
    							HrApplication.myname = "求职朋友";
    						}
    						// isLogon is set only after every user field is written, and the
    						// banner is refreshed on the UI thread because views may only be
    						// touched there.
    						HrApplication.isLogon = true;
    						runOnUiThread(new Runnable(){
								public void run() {
									ToastUtil.show(getApplicationContext(),"登录成功");
									initRight();
								}
    						});
    					}
    				
    				}catch(Exception e){
    					// Any exception, including a reply that is too short, resets the flag and
    					// falls back to the manual logon dialog.
    					logoning = false;
    					runOnUiThread(new Runnable(){
							public void run() {
								logon_tip.setText("");
								ToastUtil.show(getApplicationContext(), "出错了");
								doLogon(null);
							}
    					});
    					Log.e(getClass().getName(), "出错:"+e.toString());
    				}
    			}
    		}.start();
    	}
    }
    /**
     * 登录
     * @param view
     */
    public void doLogon(View view){
    	// Bound as a click handler; the View argument is not read, so it may be null.
    	// UserUtil.showLogonView calls back through AfterLogon.doSome, and initRight is posted to
    	// the UI thread from there.
    	if(logoning){
    		//正在登录，登录框不执行操作
    		ToastUtil.show(getApplicationContext(), "正在登录...");
    	}else{
    		UserUtil.showLogonView(HomeActivity.this, 
    				getLayoutInflater().inflate(R.layout.logon, null),
    				new AfterLogon() {
    					public void doSome() {
    						//刷新登录
    						runOnUiThread(new Runnable(){
								public void run() {
									initRight();
								}
    						});
    					}
    				});
    	}
    }
    /**
     * 登出
     * @param view
     */
    public void doLogout(View view){
    	new AlertDialog.Builder(HomeActivity.this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.dlog_tip_title_text)
		.setMessage(R.string.ask_logout_text)
		.setPositiveButton(R.string.logout_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Clears the static session fields. seekerid goes back to "0" rather than to
				// empty, and myname is left as it was.
				HrApplication.isLogon = false;
				HrApplication.myemail = "";
		    	HrApplication.mypsw = "";
		    	HrApplication.userid = "";
		    	HrApplication.seekerid = "0";
				initRight();
			}
		})
		.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})
		.create()
		.show();
    }
    
    public void initRight(){
    	// Removes whichever banner is present first. Each banner view is reused, and a view can
    	// have only one parent, so adding it again while it is still attached would throw.
    	rightLayout.removeAllViews();
		if(!HrApplication.isLogon){
			rightLayout.addView(logon);
		}else{
			// Once logged on, the "logging in" tip is cleared.
			logon_tip.setText("");
			rightLayout.addView(logout);
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshes the banner on every return to this screen, so a logon or logout done in
    	// another activity through the shared HrApplication state is shown here.
    	initRight();
    }
    
    public void initGridView(){
    	homeGridView = (GridView)findViewById(R.id.home_grid);
    	HomeAdapter homeAdapter = new HomeAdapter(this);
    	homeGridView.setAdapter(homeAdapter);
    	homeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view,
    				final int position, long id) {
    			final Intent intent = new Intent();
    			// Positions 0 to 3 and 8 open MainActivity on a tab. cur_tab comes from the cell's
    			// tag and cur_index is the position, except that position 8 maps to index 4; for
    			// example, tapping position 2 sends cur_index 2.
    			if(position<=3 || position == 8){
    				intent.setClass(HomeActivity.this, MainActivity.class);
    				intent.putExtra("cur_tab", (String)view.getTag());
    				//立即求职位置比较特殊
    				if(position == 8){
    					intent.putExtra("cur_index", 4);
    				}else{
    					intent.putExtra("cur_index", position);
    				}
    				startActivity(intent);
    			}else{
    				// Every other position needs a logon. The intent is preset to ResumeHome, and
    				// goOther may replace that target.
    				intent.setClass(HomeActivity.this, ResumeHome.class);
    				if(!HrApplication.isLogon){
    					UserUtil.showLogonView(HomeActivity.this, 
    							getLayoutInflater().inflate(R.layout.logon, null),
    							new AfterLogon() {
    								public void doSome() {
    									//跳转求职相关页面
    									goOther(intent, position);
    								}
    							});
    				}else{
    					//跳转求职相关页面
    					goOther(intent, position);
    				}
    			}
    		}
    	});
    }
    
    //跳转求职相关页面
    public void goOther(Intent intent,int position){
    	// Maps positions 4 to 7 onto their activities. Only one of the separate checks can match,
    	// and any other position keeps the target already set on the intent.
    	if(position==4){
			intent.setClass(HomeActivity.this, NotifyActivity.class);
		}if(position==5){
			intent.setClass(HomeActivity.this, Audition.class);
		}if(position==6){
			intent.setClass(HomeActivity.this, ApplyRecordActivity.class);
		}if(position==7){
			intent.setClass(HomeActivity.this, JobCollectActivity.class);
		}
		startActivity(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed (the method returns true) and replaced by a quit dialog. Confirming
    	// frees the app's resources through delRes, finishes this activity and ends the process
    	// with System.exit(0).
    	if (keyCode== KeyEvent.KEYCODE_BACK) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			 builder.setIcon(android.R.drawable.ic_dialog_info)
			 		.setTitle(R.string.dlog_tip_title_text)
			 		.setMessage(R.string.ask_quit_text)
			 		.setPositiveButton(R.string.ok_text, 
			 				new DialogInterface.OnClickListener() {
			 				@Override
			 				public void onClick(DialogInterface dialog,
			 						int id) {
			 					delRes();
			 					finish();
			 					System.exit(0);
			 				}
			 		})
			 		.setNegativeButton(R.string.cancel_text, 
			 				new DialogInterface.OnClickListener() {
			 				@Override
			 				public void onClick(DialogInterface dialog,
			 						int id) {
			 					dialog.cancel();
			 				}
			
			 		});
			 AlertDialog alert = builder.create();
			 alert.show();
    	 return true;
    	}else{
    		return super.onKeyDown(keyCode, event);	
    	}
    }
    
	/**
	 * Forwards to HrApplication.delRes; within this class it is called only from the quit dialog.
	 */
	public void delRes() {

		HrApplication.delRes();
		
	}
}
