package app.ads.agent;

/**
 * Callbacks for ad state changes; an added listener is first replayed the current state.
 */
public interface AdStateListener {
    /**
     * 加载回调
     *
     * @param succeed true加载成功，否则加载失败
     */
    void onLoadResult(boolean succeed);

    /**
     * 广告已经展示
     */
    void onAdShown();

    /**
     * 广告被打开的回调
     */
    void onAdOpened();

    /**
     * 广告关闭的回调
     * 1.广告显示完成，如全屏广告的关闭控件
     * 2.广告关闭，如banner的区域消失
     */
    void onAdClosed();
}
