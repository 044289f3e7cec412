package com.galtenor.kxqp.model;

/**
 * How the "remove ads" button on an ad looks and acts, as the server sets it: its text and colours
 * (a gradient when both colours are given), its action (2 opens the VIP page), its style and the
 * interstitial and splash positions where it shows, and the same for the banner form.
 */
public class ToNoAdBtnBean {

    /**
     * Colours are kept as text and must be parsed before use.
     */
    private String btnStr;
    private String strColor;
    private String btnColor;
    /**
     * Together with btnColor this gives a gradient; with btnColor alone the button has one colour.
     */
    private String btnColorEnd;
    /**
     * 2 opens the VIP page; 0 when unset.
     */
    private int btnAct;
    private int btnStyle;
    /**
     * insertPos and splashPos place the button on interstitial and splash ads.
     */
    private int insertPos;
    private int splashPos;
    /**
     * The banner form has a second line (bannerStrSub) and its own text colour, colour and
     * gradient end.
     */
    private String bannerStr;
    private String bannerStrSub;
    private String bannerStrColor;
    private String bannerColor;
    private String bannerColorEnd;

    public String getBtnStr() {
        return btnStr;
    }

    public void setBtnStr(String btnStr) {
        this.btnStr = btnStr;
    }

    public String getStrColor() {
        return strColor;
    }

    public void setStrColor(String strColor) {
        this.strColor = strColor;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public String getBtnColorEnd() {
        return btnColorEnd;
    }

    public void setBtnColorEnd(String btnColorEnd) {
        this.btnColorEnd = btnColorEnd;
    }

    public int getBtnAct() {
        return btnAct;
    }

    public void setBtnAct(int btnAct) {
        this.btnAct = btnAct;
    }

    public int getBtnStyle() {
        return btnStyle;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }

    public int getInsertPos() {
        return insertPos;
    }

    public void setInsertPos(int insertPos) {
        this.insertPos = insertPos;
    }

    public int getSplashPos() {
        return splashPos;
    }

    public void setSplashPos(int splashPos) {
        this.splashPos = splashPos;
    }

    public String getBannerStr() {
        return bannerStr;
    }

    public void setBannerStr(String bannerStr) {
        this.bannerStr = bannerStr;
    }

    public String getBannerStrSub() {
        return bannerStrSub;
    }

    public void setBannerStrSub(String bannerStrSub) {
        this.bannerStrSub = bannerStrSub;
    }

    public String getBannerStrColor() {
        return bannerStrColor;
    }

    public void setBannerStrColor(String bannerStrColor) {
        this.bannerStrColor = bannerStrColor;
    }

    public String getBannerColor() {
        return bannerColor;
    }

    public void setBannerColor(String bannerColor) {
        this.bannerColor = bannerColor;
    }

    public String getBannerColorEnd() {
        return bannerColorEnd;
    }

    public void setBannerColorEnd(String bannerColorEnd) {
        this.bannerColorEnd = bannerColorEnd;
    }
}
