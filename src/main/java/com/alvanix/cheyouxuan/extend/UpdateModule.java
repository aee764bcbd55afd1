/*
 * Weex JavaScript method that creates one UpdateUtil per module on first use and starts an update
 * check unless the static UpdateUtil.isStart flag is set.
 */
package com.alvanix.cheyouxuan.extend;

import com.alvanix.cheyouxuan.util.UpdateUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class UpdateModule extends WXModule {
    private UpdateUtil updateUtil;

    @JSMethod
    public void update(){
        if (updateUtil == null) {
            updateUtil = new UpdateUtil(mWXSDKInstance.getContext());
        }
        if (!UpdateUtil.isStart) {
            updateUtil.checkUpdate();
        }
    }
}
