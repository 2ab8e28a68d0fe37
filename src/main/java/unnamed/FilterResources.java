/*
 * Maps each FilterType to the string resource for its display name and the drawable for its
 * thumbnail, using two switches over the same constants.
 */
package unnamed;

import com.ralreno.oncon.R;

public class FilterResources {
    /**
     * NONE, and any constant without a case, gets the none name. A new FilterType needs a case
     * here and in getFilterThumbResId, or it silently falls back. A null type throws
     * NullPointerException at the switch.
     */
    public static int getFilterNameResId(FilterType type) {
        switch (type) {
            case NONE:
                return R.string.app_conf_filter_none;
            case wm_biaozhun:
                return R.string.app_conf_filter_wm_biaozhun;
            case wm_yinghong:
                return R.string.app_conf_filter_wm_yinghong;
            case wm_yunshang:
                return R.string.app_conf_filter_wm_yunshang;
            case wm_chunzhen:
                return R.string.app_conf_filter_wm_chunzhen;
            case wm_bailan:
                return R.string.app_conf_filter_wm_bailan;
            case wm_yuanqi:
                return R.string.app_conf_filter_wm_yuanqi;
            case wm_chaotuo:
                return R.string.app_conf_filter_wm_chaotuo;
            case wm_xiangfen:
                return R.string.app_conf_filter_wm_xiangfen;
            case wm_meibai:
                return R.string.app_conf_filter_wm_meibai;
            case wm_langman:
                return R.string.app_conf_filter_wm_langman;
            case wm_qingxin:
                return R.string.app_conf_filter_wm_qingxin;
            case wm_weimei:
                return R.string.app_conf_filter_wm_weimei;
            case wm_fennen:
                return R.string.app_conf_filter_wm_fennen;
            case wm_huaijiu:
                return R.string.app_conf_filter_wm_huaijiu;
            case wm_landiao:
                return R.string.app_conf_filter_wm_landiao;
            case wm_qingliang:
                return R.string.app_conf_filter_wm_qingliang;
            case wm_rixi:
                return R.string.app_conf_filter_wm_rixi;
        }
        // Reached for constants that have no case above, since the switch has no default.
        return R.string.app_conf_filter_none;
    }

    /**
     * Follows the same case list and fallback as getFilterNameResId; NONE maps to the yuantu
     * thumbnail, which is also the fallback.
     */
    public static int getFilterThumbResId(FilterType type) {
        switch (type) {
            case NONE:
                return R.drawable.filter_thumb_yuantu;
            case wm_biaozhun:
                return R.drawable.filter_thumb_biaozhun;
            case wm_yinghong:
                return R.drawable.filter_thumb_yinghong;
            case wm_yunshang:
                return R.drawable.filter_thumb_yunshang;
            case wm_chunzhen:
                return R.drawable.filter_thumb_chunzhen;
            case wm_bailan:
                return R.drawable.filter_thumb_bailan;
            case wm_yuanqi:
                return R.drawable.filter_thumb_yuanqi;
            case wm_chaotuo:
                return R.drawable.filter_thumb_chaotuo;
            case wm_xiangfen:
                return R.drawable.filter_thumb_xiangfen;
            case wm_meibai:
                return R.drawable.filter_thumb_meibai;
            case wm_langman:
                return R.drawable.filter_thumb_langman;
            case wm_qingxin:
                return R.drawable.filter_thumb_qingxin;
            case wm_weimei:
                return R.drawable.filter_thumb_weimei;
            case wm_fennen:
                return R.drawable.filter_thumb_fennen;
            case wm_huaijiu:
                return R.drawable.filter_thumb_huaijiu;
            case wm_landiao:
                return R.drawable.filter_thumb_landiao;
            case wm_qingliang:
                return R.drawable.filter_thumb_qingliang;
            case wm_rixi:
                return R.drawable.filter_thumb_rixi;
        }
        // The fallback for constants without a case matches the NONE thumbnail.
        return R.drawable.filter_thumb_yuantu;
    }
}
