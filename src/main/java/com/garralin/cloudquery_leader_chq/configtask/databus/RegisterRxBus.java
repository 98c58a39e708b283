/*
 * Runtime-retained method marker read by RxBus.register; the annotated method receives the posted
 * message as its single argument.
 */
package com.garralin.cloudquery_leader_chq.configtask.databus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收 RxBus 事件的方法，method 为事件名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RegisterRxBus {
    String method();
}
