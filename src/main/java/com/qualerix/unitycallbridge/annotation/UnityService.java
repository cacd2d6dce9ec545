package com.qualerix.unitycallbridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标识一个提供给 Unity使用的service，注解在类上， 方法请使用 UnityMethod 的注解
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface UnityService {
    /**
     * Registration key; when empty, the class's simple name is used.
     */
    String value() default "";
}
