/*
 * Stand-in for Weex's JSMethod annotation (the Weex SDK is not served by any registry here).
 * It marks the module methods that a page may call through WXSDKInstance.callModule.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
