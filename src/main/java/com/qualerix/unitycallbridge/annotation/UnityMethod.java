package com.qualerix.unitycallbridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标识方法供 Unity 调用
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface UnityMethod {
    /**
     * Name Unity calls this method by; empty means the Java method name.
     */
    String value() default "";
}
