package com.qualerix.unitycallbridge.base;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualerix.unitycallbridge.Command.CallbackBean;
import com.qualerix.unitycallbridge.Command.ParamBean;
import com.qualerix.unitycallbridge.UnityCallBridge;
import com.qualerix.unitycallbridge.annotation.AndroidParam;
import com.qualerix.unitycallbridge.annotation.UnityMethod;
import com.qualerix.unitycallbridge.annotation.UnityParam;
import com.qualerix.unitycallbridge.annotation.UnityService;
import com.qualerix.unitycallbridge.helper.CommandHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of Unity-callable services, keyed by their UnityService name, plus the reflective
 * invoker.
 */
public class BridgeMgr {
    private static final String TAG = "BridgeMgr";
    private static BridgeMgr instance;

    /**
     * Both maps use the same keys. A later registration under the same name replaces the earlier
     * one in both.
     */
    private Map<String, Class<? extends IUnityService>> clazzMap = new HashMap<>();
    private Map<String, IUnityService> clazzInstanceMap = new HashMap<>();

    private BridgeMgr() {
    }

    public static BridgeMgr getInstance() {
        if (instance == null) {
            synchronized (BridgeMgr.class) {
                if (instance == null) instance = new BridgeMgr();
            }
        }
        return instance;
    }

    public void registerStaticService(Class<? extends IUnityService> serviceClass) {
        UnityService annotation = serviceClass.getAnnotation(UnityService.class);
        // A class without UnityService is ignored without any error.
        if (annotation == null) return;

        String clazz = annotation.value();
        if (UnityCallBridge.Debug)
            Log.i(TAG, "serviceClass name = " + serviceClass.getName());
        if (TextUtils.isEmpty(clazz)) clazz = serviceClass.getSimpleName();

        if (UnityCallBridge.Debug)
            Log.i(TAG, "clazz = " + clazz);
        clazzMap.put(clazz, serviceClass);
        // A null instance marks a class-only service. invoke then gets a null target, so only
        // static methods work.
        clazzInstanceMap.put(clazz, null);
    }


    public void register(IUnityService service) {
        UnityService annotation = service.getClass().getAnnotation(UnityService.class);
        if (annotation == null) return;

        String clazz = annotation.value();
        if (UnityCallBridge.Debug)
            Log.i(TAG, "serviceClass name = " + service.getClass().getName());
        if (TextUtils.isEmpty(clazz)) clazz = service.getClass().getSimpleName();

        if (UnityCallBridge.Debug)
            Log.i(TAG, "clazz = " + clazz);
        clazzMap.put(clazz, service.getClass());
        clazzInstanceMap.put(clazz, service);
    }


    public Class<? extends IUnityService> getClassByAnnotation(String clazz) {
        return clazzMap.get(clazz);
    }

    public IUnityService getClassInstanceByAnnotation(String clazz) {
        return clazzInstanceMap.get(clazz);
    }

    /**
     * Searches public methods, inherited ones included. The first UnityMethod whose name matches
     * wins; null means no match or an unknown service.
     */
    public Method getMethodByClass(String clazz, String method) {
        Class<? extends IUnityService> serviceClass = getClassByAnnotation(clazz);
        if (serviceClass == null) return null;
        Method m = null;
        Method[] methods = serviceClass.getMethods();
        for (int k = 0; k < methods.length; k++) {
            UnityMethod anMethod = methods[k].getAnnotation(UnityMethod.class);
            if (anMethod == null) continue;
            String methodName = anMethod.value();
            if (TextUtils.isEmpty(methodName))
                methodName = methods[k].getName();
            if (TextUtils.equals(method, methodName)) {
                m = methods[k];
                break;
            }
        }
        return m;
    }

    public Object reflectInvoke(Method method, Object obj, List<String> args, CallbackBean callbackBean) {

        Object ret = null;
        // One slot per declared parameter. A slot that no branch fills stays null.
        Object[] paramsObject = new Object[method.getParameterTypes().length];
        for (int k = 0; k < paramsObject.length; k++) {
            Class paramsType = method.getParameterTypes()[k];
            // A CallbackBean parameter is recognised by its type and needs no annotation.
            if (paramsType == CallbackBean.class) {
                Log.i(TAG, "has callback");
                paramsObject[k] = callbackBean;
            } else {
                Annotation[] annotation = method.getParameterAnnotations()[k];
                // Only the first annotation of each other parameter is read, so UnityParam or
                // AndroidParam must come first. A parameter with none stays null.
                Annotation anno = annotation.length > 0 ? annotation[0] : null;
                if (anno instanceof UnityParam) {
                    UnityParam unityParam = (UnityParam) anno;
                    // The value is parsed as the boxed type, for example int as
                    // ParamBean<Integer>, and unboxed again by invoke. A missing argument stays null.
                    ParamBean<?> paramBean = findParamValue(args, unityParam.value(), classConvert(paramsType));
                    if (paramBean != null) paramsObject[k] = paramBean.getValue();
                } else if (anno instanceof AndroidParam) {
                    AndroidParam androidParam = (AndroidParam) anno;

                    // 首先由Unity获取对应Android的方法名,这个方法应该实现了返回值
                    ParamBean<String> nameBean = findParamValue(args, androidParam.value(), String.class);
                    String clazzAndMethod = nameBean == null ? null : nameBean.getValue();
                    // A missing, unsplittable or unknown name leaves this parameter null.
                    if(clazzAndMethod == null) continue;
                    String[] androidstrings = CommandHelper.getClassAndMethodAnn(clazzAndMethod);
                    if(androidstrings == null) continue;
                    String aClazzAnn = androidstrings[0];
                    String aMethodAnn = androidstrings[1];

                    Method aMethod = BridgeMgr.getInstance().getMethodByClass(aClazzAnn, aMethodAnn);
                    if(aMethod == null) continue;
                    try {
                        paramsObject[k] = aMethod.invoke(BridgeMgr.getInstance().getClassInstanceByAnnotation(aClazzAnn));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // Any exception from the call, argument mismatches included, is printed, and null is
            // returned.
            ret = method.invoke(obj, paramsObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each arg is a ParamBean in JSON. The first one whose name matches is parsed again with the
     * typed value; null is returned when none match.
     */
    private <T> ParamBean<T> findParamValue(List<String> args, String param, Class<T> tClass) {
        ParamBean<T> pb = null;
        for (String arg : args) {
            ParamBean<String> pbtry = new Gson().fromJson(arg, ParamBean.class);
            if(pbtry == null) continue;
            if (TextUtils.equals(pbtry.getName(), param)) {
                // For example, {"name":"id","value":5} with Integer gives a ParamBean whose value
                // is 5.
                Type type = TypeToken.getParameterized(ParamBean.class, tClass).getType();
                pb = new Gson().fromJson(arg, type);
                break;
            }
        }
        return pb;
    }

    /**
     * Primitive types are boxed; every other type is returned unchanged.
     */
    private Class<?> classConvert(Class<?> paramsType) {
        if(paramsType == int.class) return Integer.class;
        if(paramsType == boolean.class) return Boolean.class;
        if(paramsType == long.class) return Long.class;
        if(paramsType == float.class) return Float.class;
        if(paramsType == double.class) return Double.class;
        if(paramsType == short.class) return Short.class;
        if(paramsType == byte.class) return Byte.class;
        if(paramsType == char.class) return Character.class;
        return paramsType;
    }
}
