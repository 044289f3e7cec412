package com.mibelor.dualaid.shortcut;

/**
 * The common fields of an information-centre message list (news, third apps, updates): its index,
 * data text, whether it is shown, its read status (0 unread) and its type.
 */
public class BaseBean {

    /**
     * Package-private, so classes of this package can set the fields without the setters.
     */
    String index;
    String data;
    int show;
    int read;
    int type;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    /**
     * The accessors of read are named getReadStatus and setReadStatus.
     */
    public int getReadStatus() {
        return read;
    }

    public void setReadStatus(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
