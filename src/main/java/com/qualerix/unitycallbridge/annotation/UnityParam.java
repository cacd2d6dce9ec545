package com.qualerix.unitycallbridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表示方法上的参数供 Unity 提供
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface UnityParam {
    /**
     * Matched against each argument's "name"; that argument's "value" fills the parameter.
     */
    String value() default "";
}
