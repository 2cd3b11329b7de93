/*
 * Drives login. showLogonView wires the form either inline on MyXingdaActivity or inside an alert
 * dialog. doLogon checks the fields, calls the UserLogin SOAP method on a worker thread, and on
 * success fills the session fields in HrApplication. When the persisted auto-logon flag is set, a
 * successful login saves the credentials and the form is refilled with them next time.
 */
package com.hr1288.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.MyXingdaActivity;
import com.hr1288.android.activity.UserReg;
import com.hr1288.android.interfaces.AfterLogon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: UserUtil.java
 */
public class UserUtil{
	
	/**
	* 注册
	* @Title: UserUtil 
	* @param activity
	*/
	public static void showUserReg(Activity activity){
		Intent it = new Intent(activity,UserReg.class);
		activity.startActivity(it);
	}
	
	/**
	 * 用户登陆对话框
	 * @Title: UserUtil 
	 * @param activity
	 */
	public static void showLogonView(final Activity activity,View view,AfterLogon afterLogon){
        //找回密码
        recoverPsw((TextView)view.findViewById(R.id.get_logon_paw_text), activity);
        
        final CheckBox cbox = (CheckBox)view.findViewById(R.id.cbox);
		cbox.setChecked(PreferencesUtil.readBoolean(activity,"autologon")); 
		// Toggling writes the flag at once, so it changes autofill even if the user then cancels
		// the login.
		cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		     @Override
		     public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		         PreferencesUtil.addBoolean(activity, "autologon", isChecked);
		     }
		});
		
		boolean autoLogon = PreferencesUtil.readBoolean(activity,"autologon");
		if(autoLogon){
			((EditText)view.findViewById(R.id.account_edit)).setText(PreferencesUtil.readString(activity,"logonaccount"));
			((EditText)view.findViewById(R.id.pwd_edit)).setText(PreferencesUtil.readString(activity,"logonpsw"));
		}
        
		// MyXingdaActivity shows the form in its own layout with its own login button. Any other
		// activity gets the form inside a dialog whose buttons take the place of the hidden
		// opLayout.
		if(activity instanceof  MyXingdaActivity){
			Button logon_btn = (Button)view.findViewById(R.id.logon_btn);
			logon_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					doLogon(view,activity,null,afterLogon);
				}
			});
			
		}else{
		
			//隐藏按钮
			View opLayout = view.findViewById(R.id.opLayout);
			opLayout.setVisibility(View.GONE);
			
			new AlertDialog.Builder(activity)
			      .setTitle(R.string.logon_text)
			      .setView(view)
			      .setPositiveButton(R.string.logon_text, new DialogInterface.OnClickListener() {
			          
			        public void onClick(DialogInterface dialog, int which) {
			        	// An AlertDialog button closes the dialog by default, so doLogon's later
			        	// cancel on success finds the dialog already dismissed.
			        	doLogon(view,activity,dialog,afterLogon);
			        }
			    }).setNeutralButton(R.string.reg_text, new DialogInterface.OnClickListener() {
		          
			        public void onClick(DialogInterface dialog, int which) {
			        	UserUtil.showUserReg(activity);
			        }
			    })
			    .setNegativeButton(R.string.cancel_text , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
			    .setInverseBackgroundForced(true)
			    .create().show();
		}
	}
	
	
	/**
	 * 找回密码
	 * @Title: UserUtil 
	 * @param textView
	 */
	public static void recoverPsw(TextView textView,final Activity activity){
		//找回密码
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        //超链接效果
        textView.setOnTouchListener(new View.OnTouchListener() { 
			     // Colors the text only while it is pressed; returning false lets the click
			     // listener still fire.
			     public boolean onTouch(View v, MotionEvent event) {   
			      int s = event.getAction(); 
			      if(s==MotionEvent.ACTION_DOWN)
			       textView.setTextColor(activity.getResources().getColor(R.color.red));
			      if(s==MotionEvent.ACTION_UP)
			       textView.setTextColor(activity.getResources().getColor(R.color.black));
			      return false;
			     } 
			    }); 
        
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View source) {
				// Opens the password recovery page in whatever app handles web links.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://account.example/forgetpassword.aspx"));
				activity.startActivity(it);
			} 
        });
	}
	
	public static void doLogon(final View logonView,
							   final Activity activity,
							   final DialogInterface dialog,
							   final AfterLogon afterLogon){
		final ProgressUtil progressUtil = new ProgressUtil(activity);
		EditText account_edit = (EditText)logonView.findViewById(R.id.account_edit);
	    EditText pwd_edit = (EditText)logonView.findViewById(R.id.pwd_edit);
	     
	    final String uname = account_edit.getText().toString().trim();
	    final String pwd = pwd_edit.getText().toString().trim();
	     
	    // Both fields are trimmed, so whitespace-only input counts as empty and no request is
	    // sent.
	    if("".equals(uname) || "".equals(pwd)){
	    	ToastUtil.showNotNull(activity);
	    }else{
	    	progressUtil.show("正在验证用户...");
	    	new Thread(){
	    		public void run(){
	    			try{
	    			// Gives the worker a Looper so that code requiring one does not throw; no
	    			// message loop is run.
	    			Looper.prepare(); 
		    		List<NameValuePair> params = new ArrayList<NameValuePair>();
		    		params.add(new BasicNameValuePair("strUserName",uname));
		    		params.add(new BasicNameValuePair("strPassWord", pwd));
		    		
		    		// The reply is a plain string. Null, empty or -1 means a network failure, 0
		    		// means bad credentials, and anything else is a comma-separated record.
		    		String datas = Caller.doSoap(activity,params,"Account.asmx","UserLogin");
		    		
		    		progressUtil.dismiss();
		    		
		    		Log.d(getClass().getName(),"datas received");
		    		if(datas==null || "".equals(datas) || "-1".equals(datas)){
		    			activity.runOnUiThread(new Runnable(){ 
			    				public void run() {
			    					ToastUtil.show(activity, "网络出错，请稍后重试");
			    				}
			    			}); 
		    		}else if("0".equals(datas)){
		    			activity.runOnUiThread(new Runnable(){ 
		    				public void run() {
		    					ToastUtil.show(activity, "用户名或密码错误");
		    				}
		    			});
		    		}else{
		    			//登陆成功
		    			if(datas.split(",").length < 3) throw new Exception("登录失败:"+datas);//回复不全，不改登录状态
		    			final boolean autoLogon = PreferencesUtil.readBoolean(activity,"autologon");
		    			// Credentials are saved only if auto-logon is checked when the login
		    			// succeeds. Unchecking it later leaves the stored values in place.
		    			if(autoLogon){
		    				 PreferencesUtil.addString(activity, "logonaccount", uname);
		    				 PreferencesUtil.addString(activity, "logonpsw", pwd);
		    			 }
		    			
		    			// The account name also picks the SdcardUtil cache folder, so images
		    			// fetched after this go under this user's directory.
		    			HrApplication.myemail = uname; 
		    			// The fields are userid, seekerid, password and an optional display name.
		    			// For example, 12,34,abc,Li sets all four, while 12,34,abc gets the
		    			// default name. Five or more fields also get the default, because only a
		    			// length of exactly four reads s[3].
		    			String []s = datas.split(",");
		    			HrApplication.userid = s[0]; 
		    			HrApplication.seekerid = s[1]; 
		    			HrApplication.mypsw = s[2];
		    			if(s.length==4)
		    				HrApplication.myname = s[3];
		    			else
		    				HrApplication.myname = "求职朋友";	
		    			
		    			//设置为true
		    			HrApplication.isLogon = true;
		    			 if(dialog!=null)
		    				dialog.cancel();
		    			
		    			if(afterLogon!=null){
		    				// afterLogon is posted to the UI thread so that it can update views.
		    				activity.runOnUiThread(new Runnable(){
			    				public void run() {
			    					afterLogon.doSome();
			    				}
			    			});
		    			}
		    		 }
		    		}catch(Exception e){
		    			// Any exception ends here, including a reply with fewer than three fields,
		    			// which is thrown before any session field changes.
		    			progressUtil.dismiss();
		    			Log.e(getClass().getName(),"出错:"+e.toString());
		    			activity.runOnUiThread(new Runnable(){ 
		    				public void run() {
		    					ToastUtil.show(activity, "登录失败，请稍后重试");
		    				}
		    			});
	    		 }
	    		}
	    	}.start();
	    }
	}   
}
