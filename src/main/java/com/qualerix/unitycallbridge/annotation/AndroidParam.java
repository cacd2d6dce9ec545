package com.qualerix.unitycallbridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 因为可能需要Android方法参与运算，所以参数如果需要 Android 参与的，必须用此注解
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AndroidParam {
    /**
     * Name of the Unity argument whose value selects the supplying service method.
     */
    String value() default "";
}
