/*
 * Marks a type for annotation-driven initialization with a required module name and an optional
 * name, priority and type. SOURCE retention keeps it out of class files, so only compile-time
 * processing can see it.
 */
package com.galdarix.uhome.upinit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Init，注解，利用注解进行组件的初始化，共有四个属性
 * name: 可选项，默认值为""，执行初始化者的类名
 * module: 必填项，初始化所属的模块名
 * priority: 可选项，默认值为0，进行初始化的优先级
 * type: 可选项，默认值为{@link InitType#MODULE}，初始化类型
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Init {
    String name() default "";
    String module();
    int    priority() default 0;
    InitType type() default InitType.MODULE;
}
