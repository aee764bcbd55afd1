/*
 * Stand-in for Weex's WXSDKInstance: one page's instance in an activity. Besides what the modules
 * call, it holds the page's side of the bridge: callModule (a page calling a registered module's
 * @JSMethod) and addEventListener (a page listening for a global event). No JS is run.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private static int sInstanceCount;

    private final Context mContext;
    private final String mInstanceId;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, List<JSCallback>> mGlobalEventListeners = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(++sInstanceCount);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> listeners = mGlobalEventListeners.get(eventName);
        if (listeners != null) {
            for (JSCallback listener : new ArrayList<>(listeners)) {
                // A page gets its own copy, as if it went through JSON.
                listener.invoke(new HashMap<>(params));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A page listening for a global event, as globalEvent.addEventListener does.
     */
    public void addEventListener(String eventName, JSCallback listener) {
        List<JSCallback> listeners = mGlobalEventListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mGlobalEventListeners.put(eventName, listeners);
        }
        listeners.add(listener);
    }

    /**
     * A page calling module.method(args...): the module object of this name for this instance is
     * created on the first call. Returns what the method returns.
     */
    public Object callModule(String moduleName, String methodName, Object... args) {
        Class<? extends WXModule> moduleClass = WXSDKEngine.MODULES.get(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        try {
            WXModule module = mModules.get(moduleName);
            if (module == null) {
                module = moduleClass.getConstructor().newInstance();
                module.mWXSDKInstance = this;
                mModules.put(moduleName, module);
            }
            for (Method method : moduleClass.getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                        && method.getParameterTypes().length == args.length) {
                    return method.invoke(module, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException("no method " + methodName + " in module " + moduleName);
    }
}
