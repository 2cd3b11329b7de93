/*
 * Wraps a cancelable loading dialog bound to one activity: show() puts up a message and marks the
 * dialog as the active mode, and dismiss() hides whichever indicator that mode selects.
 */
package com.hr1288.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.hr1288.android.R;
import com.hr1288.android.view.LoadDialog;

/**
 * @ClassName: ProgressUtil.java
 */
public class ProgressUtil {
	int type=0;
	LinearLayout pLayout;
    private LoadDialog loadDialog;
    Activity activity;
    public ProgressUtil(Activity activity){
    	this.activity = activity;
    	if(loadDialog==null){
			loadDialog = new LoadDialog(activity,R.style.loadDialog);
			loadDialog.setCancelable(true);
		}
    	 
    }
    
    
	public void showLoadData(){
		show("正在加载...");
	}
	
	public void showSend(){
		show("正在发送请求...");
	}
	
	public void show(String content){
		type=1;
		loadDialog.showDlg(content);  
	}
	
	public boolean isShowing(){
		return loadDialog.isShowing();
	}
	
	/**
	 * 隐藏加载窗口，如果加载界面在菜单下面
	 * 加载界面是个LinearLayout布局包括一个进度条跟提示文字。隐藏的时候是该布局GONE
	 * @Title: ProgressUtil 
	 */
	public void dismiss(){
		// type stays 0 until show() runs, so before any show() this branch is taken, and with
		// pLayout null dismiss() does nothing.
		if(type==0  && pLayout!=null)
			pLayout.setVisibility(View.GONE);
		else if(type==1 && loadDialog!=null){
			loadDialog.dismiss();
		}
	}
}
