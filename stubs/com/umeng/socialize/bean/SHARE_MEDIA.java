/*
 * Stand-in for UMeng's share and WeChat SDK (not served by any registry here; a sign-in
 * service, so not rebuilt): see UMShareAPI.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
