/*
 * Process-wide singleton that collects activities so that exit() can finish them all at once.
 * Activities are added and removed by the caller. Services can also be recorded, but exit() does
 * not touch them.
 */
package com.hr1288.android.util;

import android.app.Activity;
import android.app.Service;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity 管理容器
 * @ClassName: ResManager.java
 */
public final class ResManager {
          
       private List<Activity>  mList = new LinkedList<Activity>();
       private List<Service> services = new LinkedList<Service>();
       private static ResManager instance;
       private ResManager(){}
       //单例模式中获取唯一的ResManager实例
       public static synchronized ResManager getInstance(){
           // getInstance is synchronized, so concurrent first calls still create only one
           // instance.
           if(null == instance){
               instance = new ResManager();
           }
           return instance;
       }
       //添加Activity到容器中
       public void addActivity(Activity activity){
           mList.add(activity);
       }
       //Activity销毁时从容器中移除
       public void removeActivity(Activity activity){
           mList.remove(activity);
       }
       
       public void addService(Service s) throws Exception{
    	   services.add(s);
       }
       
       public void exit(){
           try{
               // Null entries, which addActivity accepts, are skipped rather than finished.
               for(Activity activity:mList){
                   if(activity!=null)
                        activity.finish();
                  }
               
               System.gc();
           }catch(Exception e ) {
             Log.e(getClass().getName(), ".exit"+e.toString());
           }
       }

}
