/*
 * Shows a drop-down PopupWindow under an anchor view and marks the anchor selected while the
 * window is open. Only one window is held at a time, and all three methods share it under the
 * object lock. showMenu builds a new window, showFaceWindow shows the last one again, and
 * popDismiss closes and clears it.
 */
package com.hr1288.android.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;

public class PopupMenu {
    
    private PopupWindow window;

    /**
     * 显示已创建的弹出窗口
     * @param parent 关联的button
     */
    public synchronized void showFaceWindow(final View parent) {
        //选中关联按钮
        parent.setSelected(true);
        // Called before showMenu or after popDismiss, this only selects the anchor and shows
        // nothing.
        if(window != null){
            window.showAsDropDown(parent);
        }
    }

    public synchronized void showMenu(Activity activity, final View parent , 
            View view, int width) {
        try {
            //选中关联按钮
            parent.setSelected(true);
            
            // Widths 200 and 320 are scaled to the screen: on a 720-pixel-wide screen they become
            // 300 and 480. Any other width is used as given.
            if(width == 200){
                width = HrApplication.screen_width * 5 / 12 ;
            }else if(width == 320){
                width = HrApplication.screen_width * 2 / 3;
            }
            
            window = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setFocusable(true);
            window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_popwindow));
            window.showAsDropDown(parent);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    parent.setSelected(false);                    
                }
            });
        }catch (Exception e) {
            // Any exception is only logged, and the caller gets no error.
            Log.e(PopupMenu.this.getClass().getName(), "showMenu:" + e.toString());
        }
       
    }
    
    public synchronized void popDismiss(){
        if(window != null ){
            window.dismiss();
            // Clearing the field means showFaceWindow shows nothing until showMenu runs again.
            window = null;
        }
    }
}
