// Stand-in for Weex's drawable size strategy (com.taobao.weex.adapter.DrawableStrategy).
package com.taobao.weex.adapter;

public class DrawableStrategy {
    public int width;
    public int height;
}
