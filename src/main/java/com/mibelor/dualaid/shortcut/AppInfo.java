package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One entry of the app grid: a cloned app (package and user space), a downloadable game or an
 * advert/news tile. It carries what the app list configuration names for it (gtype, gid, adt, ...)
 * and the state the grid shows (download status and progress, install state, icon).
 */
public class AppInfo extends InstallTask {

    /**
     * Transient, so these are not written when the entry is serialized. A copy read back has no
     * context or icon until they are set again.
     */
    private transient Context context;
    private transient Bitmap appIcon;
    private String iconPath;
    private String flag;
    private String gameType;
    private String gameId;
    private long sid;
    private String adt;
    private String adp;
    private String getime;
    private String promsg;
    private String proic;

    public int cid;
    public int count;
    /**
     * When appType is -1, AppLaunchGuard lets the entry start without asking whether the package
     * is still installed in its space.
     */
    public int appType;
    public int advIconIndex;
    public long fileSize;
    public String iconPath1;
    /** The bitmap of iconPath1, once loaded. */
    public transient Bitmap appIcon1;
    public boolean rename;
    public boolean withPlugin;
    /** Whether the clone is running, as its engine plugin last reported (safe instances). */
    private boolean running;

    private String type;
    private String subType;
    private int tag;
    private String tm;
    private String url;
    private int waitInstall;
    private int downloadStatus;
    /**
     * Starts at -1, outside 0 to 100, so an entry with no progress reported yet differs from one
     * at 0.
     */
    private int downloadProgress = -1;
    private int playTime;
    private boolean forceUpdate;
    private boolean safe;
    private int appInstallType;
    private boolean arm64;
    private boolean ralArm64;
    private boolean inAssistant;
    private boolean anima;
    private boolean preToList;
    private boolean isNew;
    private boolean importFromSdCard;
    private String belongFfhPkg;
    private int appSize;
    private String probabity;
    private String notifymsg;
    private String notifytitle;
    private String dmd5;
    private String nmd5;
    private String omd5;
    private String patch;

    /**
     * Sets only the context. flag, gameType, gameId and the texts stay null and sid stays 0,
     * because nothing but the longer constructors sets them.
     */
    public AppInfo(Context context) {
        this.context = context;
    }

    /**
     * flag, gameType, gameId and sid have no setters, so this constructor and the next one are the
     * only places that give them values.
     */
    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String path, String flag, String gameType, String gameId, long sid) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.sid = sid;
    }

    /**
     * Runs the ten-argument constructor first. adt, adp, getime, promsg and proic have no setters,
     * so this is the only way to set them.
     */
    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String path, String flag, String gameType, String gameId, long sid, String adt, String adp,
                   String getime, String promsg, String proic) {
        this(context, appPackageName, appName, appIcon, iconPath, path, flag, gameType, gameId, sid);
        this.adt = adt;
        this.adp = adp;
        this.getime = getime;
        this.promsg = promsg;
        this.proic = proic;
    }




    public Bitmap getAppIcon() {
        return appIcon;
    }

    /**
     * Sets appIcon, the bitmap getAppIcon returns. appIcon1 is a separate public field.
     */
    public void setIcon(Bitmap icon) {
        this.appIcon = icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Same value as getIconPath: both read iconPath, never iconPath1.
     */
    public String getAppIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }



    public String getFlag() {
        return flag;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameId() {
        return gameId;
    }

    public long getSid() {
        return sid;
    }

    public String getAdt() {
        return adt;
    }

    public String getAdp() {
        return adp;
    }

    public String getGetime() {
        return getime;
    }

    public String getPromsg() {
        return promsg;
    }

    public String getProic() {
        return proic;
    }



    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public int getTag() {
        return tag;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWaitInstall() {
        return waitInstall;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Stored as given, without clamping. AppStatusView.setProgress clamps what it shows to 0 to
     * 100.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public int getAppInstallType() {
        return appInstallType;
    }

    public void setAppInstallType(int appInstallType) {
        this.appInstallType = appInstallType;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public boolean isAnima() {
        return anima;
    }

    public void setIsAnima(boolean anima) {
        this.anima = anima;
    }

    public boolean isPreToList() {
        return preToList;
    }

    public void setPreToList(boolean preToList) {
        this.preToList = preToList;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setProbabity(String probabity) {
        this.probabity = probabity;
    }

    public void setNotifymsg(String notifymsg) {
        this.notifymsg = notifymsg;
    }

    public void setNotifytitle(String notifytitle) {
        this.notifytitle = notifytitle;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public void setNmd5(String nmd5) {
        this.nmd5 = nmd5;
    }

    public void setOmd5(String omd5) {
        this.omd5 = omd5;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    /**
     * Whether an operation (activity) icon shows the delete badge. The app list configuration
     * carries no such switch for these entries, so none does.
     */
    public boolean canLongClickRemove() {
        return false;
    }

    @Override
    public String toString() {
        // Names only identity and state fields. The context, the icons, the md5 values and adp,
        // getime, promsg and proic stay out of the text.
        return "AppInfo{pkg=" + appPackageName + ", name=" + appName + ", uid=" + uid + ", cid=" + cid
                + ", gameId=" + gameId + ", gameType=" + gameType + ", adt=" + adt + ", path=" + path
                + ", downloadStatus=" + downloadStatus + ", arm64=" + arm64 + ", inAssistant=" + inAssistant + "}";
    }
}
