package com.android.app.content.avds;

import java.util.HashSet;
import java.util.Set;

/**
 * 主界面 banner 去重：一轮展示中同样文字（标题+描述）的广告只展示一次，回到主界面时清空。
 */
public class AvdImageFilterManager {

    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();

    private final Set<String> bannerList = new HashSet<>();

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    /**
     * 这段文字本轮已经展示过时返回 true；否则记下它，返回 false
     */
    public synchronized boolean containForBanner(String desc) {
        // Set.add returns false on a duplicate. So the first call for a text returns false, and
        // later calls return true until cleanBannerList.
        return !bannerList.add(desc);
    }

    public synchronized void cleanBannerList() {
        bannerList.clear();
    }
}
