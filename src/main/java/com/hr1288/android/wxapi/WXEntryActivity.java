package com.hr1288.android.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

/**
 * 微信的回调页面
 *
 */
public class WXEntryActivity extends WXCallbackActivity {

}
