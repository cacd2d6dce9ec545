/*
 * Holds where an answer goes in Unity: the GameObject name, its method and the message. The fields
 * are filled when a command's JSON is parsed. Only param has a setter, so a service writes its
 * reply there before sending it.
 */
package com.qualerix.unitycallbridge.Command;

/**
 * Unity 的回调目标：{"name":"<Unity GameObject>","method":"<its method>","param":"<message>"}
 */
public class CallbackBean {
    private String name;
    private String method;
    private String param;

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }

    public String getParam() {
        return param;
    }

    /**
     * 服务在调用 UnityCallBridge.notifyUnityCall 之前放入的应答
     */
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "CallbackBean{name='" + name + "', method='" + method + "', param='" + param + "'}";
    }
}
