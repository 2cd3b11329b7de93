package com.umeng.socialize.view;

import android.app.Activity;

/**
 * Stand-in for Umeng social's WeChat callback screen (a third-party SDK no registry serves). The
 * WeChat SDK that would start it is not here; it is a plain Activity.
 */
public class WXCallbackActivity extends Activity {
}
