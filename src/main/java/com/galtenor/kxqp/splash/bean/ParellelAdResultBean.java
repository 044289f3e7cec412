package com.galtenor.kxqp.splash.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one parallel ad request as the server's probe report takes it: the batch and
 * probe it belongs to, one result per logic platform and the id of the ad that won.
 */
public class ParellelAdResultBean {

    private String batch_id;
    private String probe_id;
    private String tag;
    /** 1 on a cold start, 2 on a warm one. */
    private int launchStatus;
    private String pos;
    private String ty;
    private String winId;
    /**
     * Starts as an empty list rather than null, so results can be added right away. setResults can
     * still replace it with null.
     */
    private List<AdResult> results = new ArrayList<>();
    /** 1 when the report is a resend of one that failed before. */
    private int tryAgain;

    /** The best ad of one logic platform. */
    public static class AdResult {
        /**
         * The logic platform is text and is one entry per logic platform, while adPlat is the ad
         * platform's number.
         */
        private String logicPlat;
        private int adPlat;
        private String pos;
        private String ty;
        private String id;
        private int price;
        private String adId;

        public String getLogicPlat() {
            return logicPlat;
        }

        public void setLogicPlat(String logicPlat) {
            this.logicPlat = logicPlat;
        }

        public int getAdPlat() {
            return adPlat;
        }

        public void setAdPlat(int adPlat) {
            this.adPlat = adPlat;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        /**
         * Same as setPos(String) with the decimal text, so 4 becomes "4".
         */
        public void setPos(int pos) {
            this.pos = String.valueOf(pos);
        }

        public String getTy() {
            return ty;
        }

        public void setTy(String ty) {
            this.ty = ty;
        }

        /**
         * Same as setTy(String) with the decimal text.
         */
        public void setTy(int ty) {
            this.ty = String.valueOf(ty);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        @Override
        public String toString() {
            return "AdResult{logicPlat=" + logicPlat + ", adPlat=" + adPlat + ", pos=" + pos + ", ty=" + ty
                    + ", id=" + id + ", price=" + price + ", adId=" + adId + "}";
        }
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getProbe_id() {
        return probe_id;
    }

    public void setProbe_id(String probe_id) {
        this.probe_id = probe_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLaunchStatus() {
        return launchStatus;
    }

    public void setLaunchStatus(int launchStatus) {
        this.launchStatus = launchStatus;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Stores the decimal text, so 1 becomes "1". The report always carries pos as a string.
     */
    public void setPos(int pos) {
        this.pos = String.valueOf(pos);
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public void setTy(int ty) {
        this.ty = String.valueOf(ty);
    }

    public String getWinId() {
        return winId;
    }

    public void setWinId(String winId) {
        this.winId = winId;
    }

    public List<AdResult> getResults() {
        return results;
    }

    /**
     * Stores the given list itself, not a copy, and a null here replaces the empty default.
     */
    public void setResults(List<AdResult> results) {
        this.results = results;
    }

    public int getTryAgain() {
        return tryAgain;
    }

    public void setTryAgain(int tryAgain) {
        this.tryAgain = tryAgain;
    }
}
