/*
 * Keeps a static, ordered registry of open activities so all of them can be finished at once.
 * Callers register and unregister each activity themselves, the most recently added one is
 * reported as the top, and finishAll ends every registered activity and then empties the registry.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的登记，用于一次关闭全部页面
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最后打开的页面，没有时为 null
     */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void finishAll() {
        // The loop walks over a copy, so a removeActivity call made while an activity finishes
        // cannot change the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
