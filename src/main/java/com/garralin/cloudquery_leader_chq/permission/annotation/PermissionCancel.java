/*
 * Runtime-retained method marker that carries the request code of the denied permission request
 * the annotated method handles.
 */
package com.garralin.cloudquery_leader_chq.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记权限申请被拒绝时的处理方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionCancel {
    int rquestCode();
}
