/*
 * Holds app-wide session state and shared resources in static fields that any screen can read or
 * change. onCreate fills the shared Gson and the four slide animations, so these stay null until
 * the application object has been created. delRes ends a login by clearing the flag and the
 * credential strings.
 */
package com.hr1288.android;

import android.app.Application;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;

public class HrApplication extends Application {
    public static boolean isLogon = false;
    public static String myemail = "";
    public static String mypsw = "";
    public static String userid = "";
    public static String myname = "";
    public static String seekerid = "0";
    public static Gson gson = null;
    public static int screen_width = 480;
    public static int screen_height = 800;
    public static Animation leftOutAnimation = null;
    public static Animation leftInAnimation = null;
    public static Animation rightOutAnimation = null;
    public static Animation rightInAnimation = null;

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Sets the strings to null, not back to their starting "", so callers must handle null
     * afterwards. seekerid, gson and the animations are left as they are.
     */
    public static void delRes() {
        isLogon = false;
        myemail = null;
        mypsw = null;
        userid = null;
        myname = null;
    }
}
