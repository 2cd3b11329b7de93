/*
 * Builds a "load more" footer for a ListView, in which a flipper switches between the button state
 * (child 0) and a loading state (child 1). After setLoadMoreButton inflates the footer,
 * addFooterView and removeFooterView attach and detach it. A button click shows the loading state
 * and then calls the LoadMore callback with the bound flag. setLoadMore therefore has to be called
 * before the first click, because the posted task calls the callback directly.
 */
package com.hr1288.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hr1288.android.R;
import com.hr1288.android.interfaces.LoadMore;

/**
 * 加载更多页面
 *
 */
public class LoadMoreView {

    public View loadMoreView;
    
    public ListView listView;
    
    private Context context;
    
    LoadMore loadMore;
    
    private Button loadMoreButton;
    
    FixedViewFlipper flipper;
    
    public final static int view_type_normal = 0;
    
    public final static int view_type_corner = 1;
    
    public LoadMoreView(Context context){
        this.context = context;
    }

    /**
     * 与listview绑定
     * @param listView
     */
    public void setLoadMoreButton(ListView listView,int view_type,String flag) {
        // This must run before displayInitData, displayMore or the footer methods, which rely on
        // the views set here.
        this.listView = listView;
        // view_type_corner selects the rounded footer layout. Any other value, including
        // view_type_normal, selects the normal one.
        if(view_type == view_type_corner)
            loadMoreView = LayoutInflater.from(context).inflate(R.layout.list_foot_corner_view,null);
        else
            loadMoreView = LayoutInflater.from(context).inflate(R.layout.list_foot_normal_view, null);
        
        flipper = (FixedViewFlipper) loadMoreView.findViewById(R.id.ViewFlipper);
        // Child 0 is the same state displayInitData returns to. Child 1 is the loading state shown
        // by displayMore and during a click.
        flipper.setDisplayedChild(0);
        
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                flipper.setDisplayedChild(1);
                // Posting runs the callback on a later turn of the UI thread, after the switch to
                // child 1. Child 0 comes back as soon as loadMore returns.
                flipper.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore.loadMore(flag);
                        flipper.setDisplayedChild(0);
                    }
                });
                
            }
        });
        
        // Setting a listener makes the progress area clickable, so taps on it while loading go to
        // this empty handler.
        loadMoreView.findViewById(R.id.progress_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
    }
    
    /**
     * 切换到页面初始化状态
     */
    public void displayInitData(){
        flipper.setDisplayedChild(0);
    }
    
    /**
     * 切换到加载更多状态
     */
    public void displayMore(){
        flipper.setDisplayedChild(1);
    }
    
    public void addFooterView(){
        // Both footer methods do nothing until setLoadMoreButton has bound a list.
        if(listView != null){           
            listView.addFooterView(loadMoreView);
        }
    }
    
    public void removeFooterView(){
        if(listView != null){
            listView.removeFooterView(loadMoreView);
        }
        
    }

    public void setLoadMore(LoadMore loadMore) {
        this.loadMore = loadMore;
    }
    
    
}
