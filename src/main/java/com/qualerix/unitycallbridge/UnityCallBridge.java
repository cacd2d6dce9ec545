package com.qualerix.unitycallbridge;

import com.google.gson.Gson;
import com.qualerix.unitycallbridge.Command.CallbackBean;
import com.qualerix.unitycallbridge.Command.CommandMgr;
import com.qualerix.unitycallbridge.base.BridgeMgr;
import com.qualerix.unitycallbridge.base.IUnityService;
import com.qualerix.unitycallbridge.helper.CommandHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry points Unity calls into. Every call goes through the CommandMgr and BridgeMgr
 * singletons.
 */
public class UnityCallBridge {
    /**
     * 调试日志开关
     */
    public static boolean Debug = false;

    /**
     * Unity所有请求最终都会走到这个方法
     * 此处又要根据 “Class Name” 和 “Method Name” 反射找到对应的方法进行执行
     *
     * @return 方法返回值
     */
    public static Object onUnityCall(String json) {
        return CommandMgr.getInstance().onCommandReceived(json);
    }

    /**
     * 由对应的callback方法主动发起请求， 需要 Unity 提供对应的类名和方法名
     * 此处没返回值
     */
    public static void notifyUnityCall(CallbackBean callbackBean) {
        // A callback with no target name or method is dropped silently, because UnitySendMessage
        // needs both to reach a receiver.
        if(callbackBean == null || callbackBean.getName() == null || callbackBean.getMethod() == null) return;
        UnityPlayer.UnitySendMessage(callbackBean.getName(), callbackBean.getMethod(), callbackBean.getParam());
    }

    /**
     * 注册供Unity调用的类
     */
    public static void registerStaticService(Class<? extends IUnityService> service) {
        BridgeMgr.getInstance().registerStaticService(service);
    }

    /**
     * 注册供Unity调用的实例对象
     */
    public static void registerInstance(IUnityService service) {
        BridgeMgr.getInstance().register(service);
    }

    /**
     * 封装UnityParam传递的参数
     */
    public static String createParam(String name, String value) {
        String origin = "{\"name\": \"tempName\",\"value\": \"tempValue\"}";
        // Plain text substitution into a fixed template. For example, name "id" and value "7" give
        // {"name": "id","value": "7"}.
        String replaceName = origin.replace("\"tempName\"", "\"" + name + "\"");
        return replaceName.replace("\"tempValue\"", "\"" + value + "\"");
    }

    /**
     * 提供Unity对 int 的转换
     */
    public static int ConvertInt(Object o) {
        // This is an unboxing cast. It throws ClassCastException unless o is an Integer, and
        // NullPointerException on null.
        return (int) o;
    }

    /**
     * 提供Unity对String的转换
     */
    public static String ConvertString(Object o) {
        return (String) o;
    }

    /**
     * 提供Unity对布尔型的转换
     */
    public static boolean ConvertBoolean(Object o) {
        return (boolean) o;
    }

    /**
     * 设置 log 级别
     */
    public static void setTagLevel(boolean isDebug) {
        Debug = isDebug;
    }

    /**
     * Java对象转成json，并处理特殊字符
     */
    public static String fromObject2Json(Object object) {
        return CommandHelper.addEscapes(new Gson().toJson(object));
    }
}
