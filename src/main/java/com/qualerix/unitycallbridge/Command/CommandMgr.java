package com.qualerix.unitycallbridge.Command;

import android.util.Log;

import com.google.gson.Gson;
import com.qualerix.unitycallbridge.UnityCallBridge;
import com.qualerix.unitycallbridge.base.BridgeMgr;
import com.qualerix.unitycallbridge.helper.CommandHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns Unity's JSON command into a reflective call on a registered service method.
 */
public class CommandMgr {
    private static final String TAG = "CommandMgr";
    private static CommandMgr instance;

    /**
     * 接收command bean解析
     */
    CommandBean bean = new CommandBean();
    ArrayList<Map<String, String>> paramsList = new ArrayList<Map<String, String>>();

    private CommandMgr() {
    }

    public static CommandMgr getInstance() {
        if (instance == null) {
            synchronized (CommandMgr.class) {
                if (instance == null) instance = new CommandMgr();
            }
        }
        return instance;
    }

    /**
     * 接收到Unity传递过来的json参数
     */
    public Object onCommandReceived(String json) {
        // 转化成指定bean,此时的参数类型是String类型
        bean = parseJson(json);
        // Gson returns null for empty input, so an empty command returns null and nothing is
        // invoked.
        if (bean == null) return null;
        if (UnityCallBridge.Debug)
            Log.i(TAG, "bean = " + bean);
        checkCommand();
        return startCommand(bean.getName(), bean.getArgs());
    }

    /**
     * 预留的command检测，目前不做任何处理
     */
    private void checkCommand() {

    }

    /**
     * 解析json
     */
    private CommandBean parseJson(String json) {
        return new Gson().fromJson(json, CommandBean.class);
    }

    /**
     * 开始Command操作，通过反射找到对应的类和方法
     */
    private Object startCommand(String clazz, List<String> args) {
        if (clazz == null) return null;
        // clazz里面包含类注解名和方法注解名
        String[] strings = CommandHelper.getClassAndMethodAnn(clazz);
        if (strings == null)
            return null;
        String clazzAnn = strings[0];
        String methodAnn = strings[1];
        if (UnityCallBridge.Debug)
            Log.i(TAG, "clazzAnn = " + clazzAnn + ", methodAnn = " + methodAnn);

        Method method = BridgeMgr.getInstance().getMethodByClass(clazzAnn, methodAnn);

        if (UnityCallBridge.Debug)
            Log.i(TAG, "method = " + method);
        if (method == null) {
            return null;
        }

        // bean is the field set by the latest onCommandReceived, so the callback belongs to the
        // command just parsed.
        CallbackBean callback = bean.getCallback();

        // A service registered only by class has a null instance here, so only its static methods
        // can run.
        return BridgeMgr.getInstance().reflectInvoke(method,
                BridgeMgr.getInstance().getClassInstanceByAnnotation(clazzAnn), args, callback);
    }
}
