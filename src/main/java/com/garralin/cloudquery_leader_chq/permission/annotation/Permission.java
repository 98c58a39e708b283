/*
 * Runtime-retained method annotation that lists the permissions a call needs and the request code
 * passed along when PermissionAspect requests them.
 */
package com.garralin.cloudquery_leader_chq.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法执行前需要的权限，由 PermissionAspect 检查与申请
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    String[] value();

    int requestCode();
}
