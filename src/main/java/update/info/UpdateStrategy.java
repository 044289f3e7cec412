/*
 * Immutable holder for one update entry: a SHA-256 checksum, a source URL and a strategy string
 * whose expected values are the StrategyType constants. Values are set only in the constructor and
 * read through getters.
 */
package update.info;

import androidx.annotation.NonNull;

/**
 * 更新策略类
 */
public class UpdateStrategy {

    /**
     * SHA-256 校验和
     */
    public final String sha256;

    /**
     * 源 URL
     */
    public final String sourceUrl;

    /**
     * 更新策略标识，取值见 {@link StrategyType}
     */
    public final String updateStrategy;

    public UpdateStrategy(String sha256, String sourceUrl, String updateStrategy) {
        this.sha256 = sha256;
        this.sourceUrl = sourceUrl;
        this.updateStrategy = updateStrategy;
    }

    public String getSha256() {
        return sha256;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as "null".
        return "updateStrategy: " + updateStrategy + " sha256:" + sha256 + " sourceUrl:" + sourceUrl;
    }

    public static class StrategyType {
        public static String STRATEGY_ZERO = "0";
        public static String STRATEGY_ONE = "1";
        public static String STRATEGY_TWO = "2";
    }
}
