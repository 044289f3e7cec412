package com.mibelor.dualaid.ui;

/**
 * The build flavour of the app. The original shipped one code base as the main app and as several
 * vest ("MJB") packages, styles and vendor shells, and these checks told them apart. This build is
 * the main app: {@link #isMainApp()} and {@link #isMjbEnabled()} hold, every flavour, style and
 * vest check answers false, and the VIP and login checks refuse (no account, nothing paid).
 */
public final class MJBManager {
    /** The main app's A/B configuration key, asked of the config service on start. */
    private static final String AB_CONFIG_KEY = "ab_config";

    /**
     * Never instantiated; every member is static.
     */
    private MJBManager() {
    }

    public static boolean isMainApp() {
        // This and isMjbEnabled are the only checks here that answer true, so code guarded by
        // either always runs in this build.
        return true;
    }

    public static boolean isMjbEnabled() {
        return true;
    }

    /**
     * The same fixed key on every call.
     */
    public static String getAbConfigKey() {
        return AB_CONFIG_KEY;
    }

    /**
     * This and d, f and g answer false unconditionally, like all the checks that follow.
     */
    public static boolean a() {
        return false;
    }

    public static boolean d() {
        return false;
    }

    public static boolean f() {
        return false;
    }

    public static boolean g() {
        return false;
    }

    public static boolean hasChangeBg() {
        return false;
    }

    public static boolean hasCustomSplash() {
        return false;
    }

    public static boolean hasRecord() {
        return false;
    }

    public static boolean hidePresetApps() {
        return false;
    }

    public static boolean isAbEnabled() {
        return false;
    }

    public static boolean isAssistantSdk() {
        return false;
    }

    public static boolean isAssistantSdkShell() {
        return false;
    }

    public static boolean isAssistantShell() {
        return false;
    }

    public static boolean isBottomContentVisible() {
        return false;
    }

    public static boolean isBottomLayoutMode() {
        return false;
    }

    public static boolean isCancelable() {
        return false;
    }

    public static boolean isCapsule() {
        return false;
    }

    public static boolean isCloudGameShell() {
        return false;
    }

    public static boolean isCompactMode() {
        return false;
    }

    public static boolean isCornerBadgeLauncher() {
        return false;
    }

    public static boolean isCouponV2Supported() {
        return false;
    }

    public static boolean isCycleMode() {
        return false;
    }

    public static boolean isCycleSvipExpiringSoon() {
        return false;
    }

    public static boolean isCycleVipExpiringSoon() {
        return false;
    }

    public static boolean isDefaultDialogStyle() {
        return false;
    }

    public static boolean isDelayNeeded() {
        return false;
    }

    public static boolean isDirectJump() {
        return false;
    }

    public static boolean isEdgeBadgeLauncher() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static boolean isFirstVest() {
        return false;
    }

    /**
     * The numbered flag checks all answer false, so each feature behind them stays off.
     */
    public static boolean isFlag10Enabled() {
        return false;
    }

    public static boolean isFlag16Enabled() {
        return false;
    }

    public static boolean isFlag17Enabled() {
        return false;
    }

    public static boolean isFlag18Enabled() {
        return false;
    }

    public static boolean isFlag20Enabled() {
        return false;
    }

    public static boolean isFlag22Enabled() {
        return false;
    }

    public static boolean isFlag25Enabled() {
        return false;
    }

    public static boolean isFlag31Enabled() {
        return false;
    }

    public static boolean isFlag32Enabled() {
        return false;
    }

    public static boolean isFlushBadgeLauncher() {
        return false;
    }

    public static boolean isFlushInsetBadgeLauncher() {
        return false;
    }

    public static boolean isGenericSdkShell() {
        return false;
    }

    public static boolean isGesturePasswordEnabled() {
        return false;
    }

    public static boolean isGrayMode() {
        return false;
    }

    public static boolean isGridStyle() {
        return false;
    }

    public static boolean isImageTitleEnabled() {
        return false;
    }

    public static boolean isInfoListEnabled() {
        return false;
    }

    public static boolean isInlineButtonMode() {
        return false;
    }

    public static boolean isInsetBadgeLauncher() {
        return false;
    }

    public static boolean isLargeIconStyle() {
        return false;
    }

    public static boolean isLightStyleVest() {
        return false;
    }

    public static boolean isLightTheme() {
        return false;
    }

    public static boolean isLightTitleBar() {
        return false;
    }

    public static boolean isListStyle() {
        return false;
    }

    /**
     * This answers false even when a user has signed in. LoginChecker reads the saved login
     * instead.
     */
    public static boolean isLoggedIn() {
        return false;
    }

    /**
     * Also false always, whatever login state is stored elsewhere.
     */
    public static boolean isLogin() {
        return false;
    }

    public static boolean isMemberBuild() {
        return false;
    }

    public static boolean isMemberMode() {
        return false;
    }

    public static boolean isMergedVipExpiringSoon() {
        return false;
    }

    public static boolean isMirrorBuild() {
        return false;
    }

    public static boolean isMj() {
        return false;
    }

    public static boolean isMjbAvailable() {
        return false;
    }

    public static boolean isMjbLaunch() {
        return false;
    }

    public static boolean isMjbMode() {
        return false;
    }

    public static boolean isModeA() {
        return false;
    }

    public static boolean isModeD() {
        return false;
    }

    public static boolean isModeE() {
        return false;
    }

    public static boolean isMultiVendorSdk() {
        return false;
    }

    public static boolean isMultiVendorSdkShell() {
        return false;
    }

    public static boolean isNewVersionStyle() {
        return false;
    }

    public static boolean isNineGridStyle() {
        return false;
    }

    public static boolean isOffsetBadgeLauncher() {
        return false;
    }

    public static boolean isPayButtonMode() {
        return false;
    }

    public static boolean isPlainStyleVest() {
        return false;
    }

    public static boolean isPlainTheme() {
        return false;
    }

    public static boolean isPlainTitleBar() {
        return false;
    }

    public static boolean isPrivacyReconfirm() {
        return false;
    }

    public static boolean isPrivacyStrict() {
        return false;
    }

    /**
     * Constant false: code waiting for this to turn true never proceeds through it.
     */
    public static boolean isReady() {
        return false;
    }

    public static boolean isRed() {
        return false;
    }

    public static boolean isSecondVest() {
        return false;
    }

    public static boolean isShakeMode() {
        return false;
    }

    public static boolean isShiftedBadgeLauncher() {
        return false;
    }

    public static boolean isSideLayoutMode() {
        return false;
    }

    public static boolean isSixGridStyle() {
        return false;
    }

    public static boolean isStandaloneGame() {
        return false;
    }

    public static boolean isStyleA() {
        return false;
    }

    public static boolean isStyleC() {
        return false;
    }

    public static boolean isStyleD() {
        return false;
    }

    public static boolean isStyleE() {
        return false;
    }

    public static boolean isSvipExpiringSoon() {
        return false;
    }

    public static boolean isThirdVest() {
        return false;
    }

    public static boolean isTipEnabled() {
        return false;
    }

    /**
     * Every numbered variant check answers false; no variant branch runs in this build.
     */
    public static boolean isVariant11130() {
        return false;
    }

    public static boolean isVariant11310() {
        return false;
    }

    public static boolean isVariant11750() {
        return false;
    }

    public static boolean isVariant13100() {
        return false;
    }

    public static boolean isVariant13200() {
        return false;
    }

    public static boolean isVariant13820() {
        return false;
    }

    public static boolean isVariant430() {
        return false;
    }

    public static boolean isVariant6510() {
        return false;
    }

    public static boolean isVariantApp() {
        return false;
    }

    public static boolean isVariantB() {
        return false;
    }

    public static boolean isVariantD() {
        return false;
    }

    public static boolean isVariantE() {
        return false;
    }

    public static boolean isVariantF() {
        return false;
    }

    public static boolean isVendorSdk() {
        return false;
    }

    public static boolean isVendorSdkShell() {
        return false;
    }

    /**
     * The vest checks, including the numbered vest packages, all answer false, so this build takes
     * the main app's path everywhere.
     */
    public static boolean isVestApp() {
        return false;
    }

    public static boolean isVestPackageFour() {
        return false;
    }

    public static boolean isVestPackageOne() {
        return false;
    }

    public static boolean isVestPackageThree() {
        return false;
    }

    public static boolean isVestPackageTwo() {
        return false;
    }

    /**
     * Always false, so nothing gated on this check treats the user as VIP, whatever was paid.
     */
    public static boolean isVip() {
        return false;
    }

    /**
     * The expiring-soon checks for VIP, SVIP, merged and cycle VIP all answer false, so no expiry
     * reminder is raised through them.
     */
    public static boolean isVipExpiringSoon() {
        return false;
    }

    public static boolean isWhiteStyleVest() {
        return false;
    }

    public static boolean isWhiteTheme() {
        return false;
    }

    public static boolean isWhiteTitleBar() {
        return false;
    }

    /**
     * False, so nothing gated on this check syncs config, even though getAbConfigKey still gives a
     * key.
     */
    public static boolean needsConfigSync() {
        return false;
    }

    public static boolean opensMainDirectly() {
        return false;
    }

    /**
     * False, so no code gated on this check clears the stored id.
     */
    public static boolean shouldClearDrmId() {
        return false;
    }

    public static boolean skipsGuidePage() {
        return false;
    }

    /**
     * The page-choice checks answer false, so callers fall through to whatever page they use
     * otherwise.
     */
    public static boolean usesDefaultVipPage() {
        return false;
    }

    public static boolean usesLightBackground() {
        return false;
    }

    public static boolean usesLightHeader() {
        return false;
    }

    public static boolean usesLightTheme() {
        return false;
    }

    public static boolean usesLightTitleBar() {
        return false;
    }

    public static boolean usesLightToolbar() {
        return false;
    }

    public static boolean usesVipMember3Page() {
        return false;
    }
}
