package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's config of the non-standard ad slots ("non_standard" in the app config): the gourd
 * (icon grid) slots and the pass-through (rotating) slot, each a list of slots whose candidates are
 * tried in order, and per slot kind the ad ids of each ad platform.
 */
public class NonStandardConfigBean {

    /**
     * The outer list holds the slots in order, and each inner list holds one slot's candidates.
     * Either list is null when the server leaves its key out.
     */
    private List<List<NonStandardBean>> gourd;
    private List<List<NonStandardBean>> through;
    /**
     * Each JsonObject inside is keyed by the ad platform's number as text, the same number that
     * NonStandardBean.adPlat holds.
     */
    @SerializedName("ad_id")
    private AdIdBean adId;

    public List<List<NonStandardBean>> getGourd() {
        return gourd;
    }

    public List<List<NonStandardBean>> getThrough() {
        return through;
    }

    public AdIdBean getAdId() {
        return adId;
    }

    /**
     * Per slot kind, the ad id of each ad platform: {"31": "..."}.
     */
    public static class AdIdBean {
        /**
         * A JsonObject lets any platform number appear as a key without a field per platform.
         * Looking up a key that is not there yields null.
         */
        private JsonObject gourd;
        private JsonObject through;

        public JsonObject getGourd() {
            return gourd;
        }

        public JsonObject getThrough() {
            return through;
        }
    }

    /**
     * An own (operated) entry: a picture and a title that open a page or another app.
     */
    public static class AdPlatBean {
        private String id;
        private String title;
        @SerializedName("img_url")
        private String imgUrl;
        @SerializedName("img_exposure_url")
        private String imgExposureUrl;
        @SerializedName("jump_url")
        private String jumpUrl;
        /** 1: a web page in the app; 2: an outside page or app (deep link) */
        @SerializedName("jump_style")
        private int jumpStyle;
        private int level;
        /** whether the entry has a close mark */
        @SerializedName("can_close")
        private boolean canClose;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgExposureUrl() {
            return imgExposureUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getJumpStyle() {
            return jumpStyle;
        }

        public int getLevel() {
            return level;
        }

        public boolean isCanClose() {
            return canClose;
        }

        /**
         * The image and jump URLs and canClose are left out of the text.
         */
        @Override
        public String toString() {
            return "AdPlatBean{id=" + id + ", title=" + title + ", jumpStyle=" + jumpStyle + ", level=" + level + '}';
        }
    }
}
