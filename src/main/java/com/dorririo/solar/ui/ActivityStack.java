/*
 * Keeps one app-wide stack of Activity objects in a static Stack, reached through the eagerly
 * created instance; the top is the element added last.
 */
package com.dorririo.solar.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * 专门用来管理 Activity 
 */
public class ActivityStack {

    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        Activity a = null;
        if (!activityStack.isEmpty()) {
            a = activityStack.lastElement();
        }
        return a;
    }
    
    public Activity popActivity() {
        Activity a = getCurrentActivity();
        if (a != null) {
            // remove(Object) drops the first equal entry, so an Activity pushed twice loses its
            // lower entry here.
            activityStack.remove(a);
        }
        return a;
    }

    public void pushActivity(Activity a) {
        activityStack.add(a);
    }

    public void removeActivity(Activity a) {
        activityStack.remove(a);
    }
    
    public boolean isEmpty(){
    	return activityStack.isEmpty();
    }
}
