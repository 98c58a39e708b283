/*
 * Runs a join point's method at once when every permission in its Permission annotation is
 * granted. Otherwise it hands the whole list to PermissionFragment, which proceeds later if the
 * user grants them. The activity used is the join point's this object when that is an Activity,
 * and otherwise the top activity from ActivityCollector.
 */
package com.garralin.cloudquery_leader_chq.permission.aspect;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 带 @Permission 的方法：权限已全部授予时直接执行，否则向当前页面申请，授予后再执行。
 * 没有织入，调用方手工构造连接点后调用 requestPermission。
 */
public class PermissionAspect {
    private static final PermissionAspect INSTANCE = new PermissionAspect();

    public static PermissionAspect aspectOf() {
        return INSTANCE;
    }

    public void requestPermission(ProceedingJoinPoint joinPoint, Permission permission) {
        Object target = joinPoint.getThis();
        Activity activity = target instanceof Activity ? (Activity) target : ActivityCollector.getTopActivity();
        for (String p : permission.value()) {
            // The first missing permission triggers a request for the whole list. The cast
            // requires the activity to be a FragmentActivity.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                PermissionFragment.request((FragmentActivity) activity, permission.value(), permission.requestCode(), joinPoint);
                return;
            }
        }
        try {
            joinPoint.proceed();
        } catch (Throwable t) {
            // Any throwable from the method, checked or not, is rethrown wrapped in a
            // RuntimeException.
            throw new RuntimeException(t);
        }
    }
}
