/*
 * Hides the soft keyboard and tears down child activities of an ActivityGroup. The Activity
 * overload installs a decor-view touch listener so any touch hides the keyboard, while the Context
 * overload hides it once for a given view. destroy first asks LocalActivityManager to destroy the
 * child, then reaches by reflection into its private mActivities map and mActivityArray list to
 * drop the record with the same id.
 */
package com.belnevio.android.teltatro.util.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class ActivityMethodUtil {
    /**
     * 创建一个点击空白处关闭键盘的方法
     * 
     */
    public static void createHideInputMethod(Activity ctx) {
        final InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        ctx.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning true consumes every touch on the decor view, so the touch is not
                // passed on to other handlers of that view.
                return true;
            }

        });
    }

    public static void createHideInputMethod(Context ctx, View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * 该方法用于销毁子activity
     */
	public static boolean destroy(ActivityGroup group, String id) {
		boolean flag = false;
		LocalActivityManager manager = group.getLocalActivityManager();
		if (manager != null) {
			// The result is true whenever the group has a manager, even if the reflective cleanup
			// below throws.
			flag = true;
			manager.destroyActivity(id, true);
			try {
				Field mActivities = LocalActivityManager.class
						.getDeclaredField("mActivities");
				if (mActivities != null) {
					mActivities.setAccessible(true);
					Map<String, Object> mActivityMap = (Map<String, Object>) mActivities
							.get(manager);
					if (mActivityMap != null) {
						mActivityMap.remove(id);
					}
					Field mActivityArray = LocalActivityManager.class
							.getDeclaredField("mActivityArray");
					if (mActivityArray != null) {
						mActivityArray.setAccessible(true);
						ArrayList<Object> mActivityArrayList = (ArrayList<Object>) mActivityArray
								.get(manager);
						if (mActivityArrayList != null) {
							for (Object record : mActivityArrayList) {
								Field idField = null;
								idField = record.getClass()
										.getDeclaredField("id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField
											.get(record);
									if (id.equals(_id)) {
										mActivityArrayList.remove(record);
										// Stopping right after the removal keeps the for-each loop
										// from touching the list again after it changed, which
										// would throw ConcurrentModificationException.
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
}
