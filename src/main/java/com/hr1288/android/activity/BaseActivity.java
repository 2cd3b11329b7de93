/*
 * Base screen that loads the shared basic layout and exposes its title, head, content and the two
 * title-side containers to subclasses through protected fields. Once a subclass has called
 * super.onCreate, these fields and the inflater are set, so it should fill them only after that
 * call.
 */
package com.hr1288.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.ResManager;

public class BaseActivity extends UmengActivity {
    protected LayoutInflater inflater;
    protected LinearLayout tabContent;
    protected LinearLayout tabHead;
    protected TextView title;
    protected LinearLayout titleLeftContent;
    protected LinearLayout titleRightContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic);
        this.title = (TextView) findViewById(R.id.tab_title);
        this.tabHead = (LinearLayout) findViewById(R.id.basic_list_head);
        this.tabContent = (LinearLayout) findViewById(R.id.basic_list_contents);
        this.titleLeftContent = (LinearLayout) findViewById(R.id.tab_title_left);
        this.titleRightContent = (LinearLayout) findViewById(R.id.tab_title_right);
        // Every instance is registered with the ResManager singleton when it is created, and
        // removed again when it is destroyed.
        ResManager.getInstance().addActivity(this);
        this.inflater = LayoutInflater.from(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so ResManager no longer lists a screen that
        // is being destroyed.
        ResManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
