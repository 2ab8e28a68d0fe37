package com.umeng.socialize.bean;

/** Stand-in for Umeng share's platform list (not served by a Maven registry). */
public enum SHARE_MEDIA {
    SINA, WEIXIN
}
