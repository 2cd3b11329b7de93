/*
 * Collects registration details, checks them on the UI thread, then sends them to the "RegUser"
 * SOAP call of Resume.asmx on a worker thread. onCreate finds the views and copies the account
 * (email) text into the username field as it is typed, while offering email completion. regUser
 * validates the fields one by one and stops at the first failure with a toast. A reply of at least
 * three comma-separated parts is stored in HrApplication's static fields, marks the user as logged
 * on, may save the credentials, and closes the activity; any other reply shows a message and
 * leaves the login state alone.
 */
package com.hr1288.android.activity;

import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.PreferencesUtil;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserReg extends UmengActivity{
	AutoCompleteTextView account_edit;
	EditText phone_edit,username_edit,pwd_edit,apwd_edit;
	ProgressUtil progressUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		progressUtil = new ProgressUtil(this);
		
		TextView title = (TextView)findViewById(R.id.tab_title);
		title.setText("用户注册");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));//返回键(加载布局)
    	Utils.goBack(getWindow().getDecorView(), new GoBack(){//绑定事件
			@Override
			public void goBack() {
				UserReg.this.finish();
			}
    	});//绑定返回事件-------------
		
		username_edit = (EditText) findViewById(R.id.username_edit);
		account_edit = (AutoCompleteTextView) findViewById(R.id.account_edit);
		// Every change to the account field overwrites the username field, so the username equals
		// the email text unless the user edits it afterwards.
		account_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				username_edit.setText(s);
				Utils.setEmailComplete(account_edit,UserReg.this,s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		
		apwd_edit = (EditText) findViewById(R.id.apwd_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
	}
	/**
	 * Checks run in order (email, username, passwords, phone), and each one returns right after
	 * its toast, so only the first problem is reported.
	 */
	public void regUser(View v){
		final String email = account_edit.getText().toString().trim();
		if("".equals(email)){
			ToastUtil.show(getApplicationContext(), "Email输入不能为空");
			return;
		}
		if(!Utils.isEmail(email)){
			ToastUtil.show(getApplicationContext(), "Email输入不正确");
			return;
		}
		final String username = username_edit.getText().toString().trim();
		if("".equals(username)){
			ToastUtil.show(getApplicationContext(), "用户名输入不能为空");
			return;
		}
		// A trimmed username such as "abc" (3 characters) is rejected; "abcd" passes.
		if(null != username && username.length() < 4) { 
			ToastUtil.show(getApplicationContext(), "用户名长度至少为四位");
			return;
		} 
		// Passwords are not trimmed, so leading or trailing spaces count and must match exactly in
		// both fields.
		final String pwd = pwd_edit.getText().toString();
		String apwd = apwd_edit.getText().toString();
		if("".equals(pwd) || "".equals(apwd)){
			ToastUtil.show(getApplicationContext(), "密码输入不能为空");
			return;
		}
		if(!pwd.equals(apwd)){
			ToastUtil.show(getApplicationContext(), "两次密码输入不相等");
			return;
		}
		final String phone = phone_edit.getText().toString().trim();
		if("".equals(phone)){
			ToastUtil.show(getApplicationContext(), "手机号码输入不能为空");
			return;
		}
		// Only the length is checked; an 11-character value is accepted whatever characters it
		// holds.
		if(phone.length() != 11) { 
			ToastUtil.show(getApplicationContext(), "请输入11位手机号码");
			return;
		} 
		
		progressUtil.show("请稍候，正在注册新用户...");
		// The SOAP request runs off the UI thread, so every toast below is posted back with
		// runOnUiThread.
		new Thread(){
			public void run() {
				try{
					// Gives this new worker thread its own Looper; each tap starts a fresh thread,
					// so prepare is never called twice on one thread.
					Looper.prepare();
					List<NameValuePair> postData = new ArrayList<NameValuePair>();
					postData.add(new BasicNameValuePair("Email", email));
					postData.add(new BasicNameValuePair("userName", username));
					postData.add(new BasicNameValuePair("password", pwd));
					postData.add(new BasicNameValuePair("mobilePhone", phone));
					String datas = Caller.doSoap(UserReg.this,postData, "Resume.asmx", "RegUser ");
					// The dialog is hidden before the reply is read; a null reply therefore ends
					// silently with no message.
					progressUtil.dismiss();
					if(datas!=null){
						if("2".equals(datas)){//该邮箱已被注册
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.show(getApplicationContext(), "该邮箱已被注册");
								}
							});
						}else if("3".equals(datas)){//该用户名已被注册
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.show(getApplicationContext(), "该用户名已被注册");								
								}
							});
						}else{
							try{
								// For example, "a1,b2,c3" sets userid "a1", seekerid "b2" and
								// mypsw "c3"; a reply with fewer than three parts throws here and
								// is caught below with the failure toast.
								String[] res = datas.split(",");
								if(res.length < 3) throw new Exception("注册失败:"+datas);//出错码或回复不全，不改登录状态
								HrApplication.userid = res[0];
								HrApplication.seekerid = res[1];
								HrApplication.mypsw = res[2];
				    			HrApplication.myname = "求职朋友";
								HrApplication.isLogon = true;
				    					
				    			// The credentials are saved only when the "autologon" preference
				    			// is true, and the saved account is the username, not the email.
				    			boolean autoLogon = PreferencesUtil.readBoolean(UserReg.this, "autologon");
				    			if(autoLogon){
				    				PreferencesUtil.addString(UserReg.this, "logonaccount", username);
					    			PreferencesUtil.addString(UserReg.this, "logonpsw", pwd);
				    			}
				    			HrApplication.myemail = username;
				    			runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(getApplicationContext(), "注册成功");
									}
								});
				    			// The success toast is posted before finish, so it still appears
				    			// after the activity closes.
				    			finish();
							}catch(Exception e){
								Log.e(this.getClass().getName(), e.toString());
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(getApplicationContext(), "注册失败，请稍后重试");
									}
								});
							}
						}
					}
				}catch(Exception e){
					progressUtil.dismiss();
					Log.e(this.getClass().getName(), e.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.show(getApplicationContext(), "注册失败，请稍后重试");
						}
					});
				}
			};
		}.start();
		
	}
	
}
