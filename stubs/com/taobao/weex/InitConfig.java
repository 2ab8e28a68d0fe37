// Stand-in for Weex's engine configuration (com.taobao.weex.InitConfig): the two image adapters.
package com.taobao.weex;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    public IWXImgLoaderAdapter imgAdapter;
    public IDrawableLoader drawableLoader;

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader loader) {
            config.drawableLoader = loader;
            return this;
        }

        /**
         * build returns the config this builder fills, not a new copy as in Weex.
         */
        public InitConfig build() {
            return config;
        }
    }
}
