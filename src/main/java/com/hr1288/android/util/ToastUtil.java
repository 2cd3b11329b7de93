/*
 * Shows user messages in one of two ways: a long, centered toast built from a custom layout, or a
 * modal info dialog with a single OK button. The int overloads resolve a string resource and pass
 * it to the String versions. All the fixed-message helpers go through show(Context, String).
 */
package com.hr1288.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hr1288.android.R;

/**
 * 显示提示帮助类
 * @ClassName: ToastUtil.java
 */
public class ToastUtil {
	
	 public static void show(Context context,String content){
		 Toast t = new Toast(context);
		 t.setDuration(Toast.LENGTH_LONG);
		 t.setGravity(Gravity.CENTER,0,0);
		 
		 LayoutInflater inflater = LayoutInflater.from(context);
		 // The view is inflated with a null parent, so the root's layout parameters from the XML
		 // are not applied and the toast sizes the view itself.
		 View view = inflater.inflate(R.layout.toast_view, null);
		 TextView tv = (TextView)view.findViewById(R.id.toast_text);
		 tv.setText(content);
		 
		 t.setView(view);
		 // Toasts need a thread with a Looper, so callers on worker threads, such as doLogon, post
		 // these calls through runOnUiThread.
		 t.show();
	 }
	 
	 public static void show(Context context,int strRes){
		 ToastUtil.show(context,context.getString(strRes));
	 }
	 
	 public static void showDialogTip(Context context,int strRes){
		 showDialogTip(context,context.getString(strRes));
	 }
	 
	 public static void showDialogTip(Context context,String content){
		 new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.tip_text)
			.setMessage(content)
			.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
			          
			  public void onClick(DialogInterface dialog, int which) {
				  // cancel() closes the dialog and also fires a cancel listener, but none is set
				  // here.
				  dialog.cancel();
		      }
			})
		.create().show();
	 }
	 
	 public static void showToast(Context context,String content){
		 ToastUtil.show(context, content);
	 }
	 
	 public static void showException(Context context){
		 ToastUtil.show(context, "出错了,请稍候重试！");
	 }
	 
	 public static void showNotData(Context context){
		 ToastUtil.show(context, "暂无数据！");
	 }
	 
	 public static void showNotNull(Context context){
		 ToastUtil.show(context, "输入不能为空！");
	 }
	 
	 public static void showOpSuccess(Context context){
		 ToastUtil.show(context, "操作成功");
	 }
	 
	 public static void showOpFail(Context context){
		 ToastUtil.show(context, "操作失败");
	 }
	 
	 public static void showNetError(Context context){
		 ToastUtil.show(context, "网络异常，请稍后重试");
	 }

}
