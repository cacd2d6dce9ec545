/*
 * One named argument read back from createParam's JSON, with its value typed by T.
 */
package com.qualerix.unitycallbridge.Command;

/**
 * 一个参数：{"name":"...","value":...}
 */
public class ParamBean<T> {
    private String name;
    private T value;

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
