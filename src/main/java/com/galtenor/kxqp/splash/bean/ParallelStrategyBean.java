package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The strategy names of the parallel ad pull, and the server's parallel-strategy config: per ad
 * type, the slots to pull in parallel at each splash position.
 */
public class ParallelStrategyBean {

    /**
     * Ads of a logic platform compete on price (otherwise the first filled ad of the group wins).
     */
    public static final String TAG_STRATEGY_PRICE = "price";

    /**
     * Only the splash type is mapped, and Gson skips any other type in the server's JSON.
     */
    private ParallelBean splash;

    public ParallelBean getSplash() {
        return splash;
    }

    /**
     * One ad type's config: for the main, app-launch and shortcut positions, rows of slots (each
     * row one priority level), plus the round's probe and batch ids, its strategy and tag.
     */
    public static class ParallelBean {
        /**
         * Each row is one priority level holding the slots pulled in parallel. It is null when the
         * position is absent.
         */
        private List<List<ParallelAdBean>> main;
        private List<List<ParallelAdBean>> app;
        /**
         * short is a Java keyword, so the field is named shortX and the JSON name is mapped by the
         * annotation.
         */
        @SerializedName("short")
        private List<List<ParallelAdBean>> shortX;
        private String probe_id;
        private String batch_id;
        /**
         * Compared with TAG_STRATEGY_PRICE. The class comment gives first-filled-wins for any
         * other value.
         */
        private String strategy;
        private String tag;

        public List<List<ParallelAdBean>> getMain() {
            return main;
        }

        public List<List<ParallelAdBean>> getApp() {
            return app;
        }

        public List<List<ParallelAdBean>> getShortX() {
            return shortX;
        }

        public String getProbe_id() {
            return probe_id;
        }

        public String getBatch_id() {
            return batch_id;
        }

        public String getStrategy() {
            return strategy;
        }

        public String getTag() {
            return tag;
        }

        @Override
        public String toString() {
            return "ParallelBean{main=" + main + ", app=" + app + ", short=" + shortX + ", probe_id=" + probe_id
                    + ", batch_id=" + batch_id + ", strategy=" + strategy + ", tag=" + tag + '}';
        }
    }
}
