/*
 * Headless fragment that is added to an activity to issue a runtime permission request and resume
 * the intercepted call afterwards.
 */
package com.garralin.cloudquery_leader_chq.permission.aspect;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 无界面的 Fragment：替页面申请权限，收到结果后移除自己，全部授予时执行被拦截的方法
 */
public class PermissionFragment extends Fragment {
    /**
     * request sets this before the fragment is added. If the system recreates the fragment without
     * going through request, it stays null and the call never proceeds.
     */
    private ProceedingJoinPoint joinPoint;

    static void request(FragmentActivity activity, String[] permissions, int requestCode, ProceedingJoinPoint joinPoint) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.joinPoint = joinPoint;
        // 保留实例，页面重建后结果仍回到同一个连接点
        fragment.setRetainInstance(true);
        // The commit is synchronous so the fragment is attached before requestPermissions, which
        // needs an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The fragment removes itself first, whatever the outcome, so each request leaves no
        // fragment behind.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // 申请被打断时结果为空，视同未授予
        boolean granted = grantResults.length > 0 && joinPoint != null;
        // A single denial clears granted. For example, results {GRANTED, DENIED} leave false, and
        // the call is dropped.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            try {
                joinPoint.proceed();
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }
}
