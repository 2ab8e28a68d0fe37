package unnamed;

/** The camera filters: none, or one of the watermark colour looks picked by index in the conference. */
public enum FilterType {
    NONE, wm_biaozhun, wm_yinghong, wm_yunshang, wm_chunzhen, wm_bailan, wm_yuanqi, wm_chaotuo, wm_xiangfen,
    wm_meibai, wm_langman, wm_qingxin, wm_weimei, wm_fennen, wm_huaijiu, wm_landiao, wm_qingliang, wm_rixi
}
