package app.common;

/**
 * The ad formats this SDK serves.
 */
public enum AdType {
    BANNER, //banner
    INTERSTITIAL, // 插屏
    FULLSCREEN, // 全屏
    SPLASH, // 开屏
    NATIVE, // 信息流
    VIDEO; // 视频

    public static AdType[] getAll() {
        // Returns a new array on every call, so callers may modify it.
        return new AdType[]{BANNER, INTERSTITIAL, FULLSCREEN, SPLASH, NATIVE, VIDEO};
    }
}
