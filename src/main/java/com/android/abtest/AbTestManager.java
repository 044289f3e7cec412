/*
 * Answers feature-switch questions from one AbConfig supplied through setAbConfig. Until a config
 * is set, the lookups report false or an empty list. A feature code of the form key-suffix is
 * checked for presence in the config map. Each answer is then kept in a shared concurrent cache,
 * so setting a different config later does not change answers already cached. The checks for fixed
 * codes all go through isFeatureEnabled2.
 */
package com.android.abtest;

import com.mibelor.dualaid.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbTestManager {

    /**
     * Accepted key prefixes: isFeatureEnabled2 throws for a code whose part before the first dash
     * is not listed here.
     */
    public static final List<String> FEATURE_KEYS = Arrays.asList("JH", "JG", "JE", "JI", "JL", "JK", "JM", "JO", "JP");

    private static final Map<String, Boolean> featureCache = new ConcurrentHashMap<>();
    private static AbConfig abConfig = null;
    private static List<String> abKeyList = null;

    public static void setAbConfig(AbConfig config) {
        abConfig = config;
    }

    /**
     * Builds the list from the config map's keys once and returns that same list on every later
     * call. While no usable config is present, it returns a new empty list each time without
     * caching it.
     */
    public static List<String> getAbKeyList() {
        if (abKeyList != null) {
            return abKeyList;
        }
        if (abConfig == null || abConfig.getAbConfigMap() == null || abConfig.getAbConfigMap().isEmpty()) {
            return new ArrayList<>();
        }
        abKeyList = new ArrayList<>(abConfig.getAbConfigMap().keySet());
        LogUtil.debug("BIABTestManager",  "getABKeyList: " + abKeyList);
        return abKeyList;
    }

    /**
     * 检查指定标识是否启用
     *
     * @param featureCode 特征码
     * @return true表示启用，false表示未启用
     */
    public static boolean isFeatureEnabled2(String featureCode) {
        Boolean enabled = featureCache.get(featureCode);
        if (enabled != null) {
            return enabled;
        }
        boolean result = false;
        if (abConfig != null && abConfig.getAbConfigMap() != null) {
            result = abConfig.getAbConfigMap().containsKey(featureCode);
            // The answer is stored before the key check below, so a repeated call with the same
            // code returns early with the cached value.
            featureCache.put(featureCode, result);
            // Example: "JL-5" is looked up whole in the map, then split to "JL", which is in
            // FEATURE_KEYS, so no exception is thrown.
            String key = featureCode.split("-")[0];
            String value = abConfig.getAbValue(key);
            if (!FEATURE_KEYS.contains(key)) {
                throw new RuntimeException("Invalid feature key: " + featureCode);
            }
            LogUtil.debug("BIABTestManager",  "isFeatureEnabled: abConfig = " + value);
        }
        LogUtil.debug("BIABTestManager",  "isFeatureEnabled(" + featureCode + "): " + result);
        return result;
    }

    /**
     * JL-5是否开启
     * @return true表示开启，false表示关闭
     */
    public static boolean isJL5Enabled() {
        return isFeatureEnabled2("JL-5");
    }

    /**
     * JK-1是否开启
     * @return true表示开启，false表示关闭
     */
    public static boolean isJK1Enabled() {
        return isFeatureEnabled2("JK-1");
    }

    /**
     * 检查是否受限
     * @return true表示无限制，false表示有限制
     */
    public static boolean isNotRestricted() {
        // With no config set, nothing counts as restricted; otherwise flags 18 and 32 must both be
        // off.
        return abConfig == null || !abConfig.isFlagEnabled(18) && !abConfig.isFlagEnabled(32);
    }

    /**
     * JP-1是否开启
     * @return true表示开启，false表示关闭
     */
    public static boolean isJP1Enabled() {
        return isFeatureEnabled2("JP-1");
    }

    /**
     * 始终返回false
     * @return false
     */
    public static boolean isDisabledFlag() {
        return false;
    }

    public interface AbConfig {
        Map<String, String> getAbConfigMap();

        String getAbValue(String key);

        boolean isFlagEnabled(int i);
    }
}
