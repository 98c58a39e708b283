/*
 * Checks whether a view is a direct child of a given container.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    // 视图是否已加入该容器
    public static boolean checkViewAdded(ViewGroup container, View view) {
        // The parent is compared by identity, so a null view, or one attached to a different
        // parent, gives false.
        return view != null && view.getParent() == container;
    }
}
