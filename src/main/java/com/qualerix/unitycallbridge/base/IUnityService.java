package com.qualerix.unitycallbridge.base;

import com.qualerix.unitycallbridge.annotation.UnityService;

/**
 * 供 Unity 调用的服务的标记接口
 */

@UnityService("IUnityService")
public interface IUnityService {

}
