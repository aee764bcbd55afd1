/*
 * Stand-in for Weex's JSCallback: what a page hands to a module method, or listens with for a
 * global event. No JS runs here; the page's side is Java code.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
