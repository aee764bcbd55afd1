/*
 * Stand-in for Weex's WXSDKEngine: the registry of module classes under the names pages use.
 * Weex's JS engine and renderer are not part of it.
 */
package com.taobao.weex;

import android.util.Log;

import com.taobao.weex.common.WXModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> MODULES = new LinkedHashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        MODULES.put(moduleName, moduleClass);
        Log.i("WXSDKEngine", "registered module " + moduleName + ": " + moduleClass.getName());
        return true;
    }
}
