/*
 * Holds one command parsed from Unity's JSON: the "<service>.<method>" name, the arguments and an
 * optional callback target. Each argument is itself the JSON text of one parameter. It has only
 * getters, so every value comes from parsing.
 */
package com.qualerix.unitycallbridge.Command;

import java.util.List;

/**
 * Unity 发来的命令：{"name":"<service>.<method>","args":["<argument>",...],"callback":{...}}
 */
public class CommandBean {
    /**
     * "<service>.<method>"
     */
    private String name;
    /**
     * 每个元素是一个参数的 JSON 文本，由 UnityCallBridge.createParam 生成
     */
    private List<String> args;
    private CallbackBean callback;

    public String getName() {
        return name;
    }

    public List<String> getArgs() {
        return args;
    }

    public CallbackBean getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "CommandBean{name='" + name + "', args=" + args + ", callback=" + callback + "}";
    }
}
