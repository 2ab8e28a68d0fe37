// Stand-in for Weex's image strategy (com.taobao.weex.common.WXImageStrategy); the app only passes it on.
package com.taobao.weex.common;

public class WXImageStrategy {
}
