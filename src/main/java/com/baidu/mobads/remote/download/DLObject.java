package com.baidu.mobads.remote.download;

/**
 * One row of the download-manager page: a package, its download and its list group
 * (0 downloading, 1 done, 2 recommended).
 */
public class DLObject {
    private String pkg;
    private String iconPath;
    private String url;
    private String title;
    private int adid;
    private String status;
    /**
     * This is the total in bytes; getProgress treats 0 or less as unknown and reports 0.
     */
    private long contentLength;
    private int dlCnt;
    /**
     * 1 means Wi-Fi only, as WifiOnlyListener sets it.
     */
    private int dlWay;
    /**
     * This is the file name under bddownload that getProgress measures.
     */
    private String name;
    private int groupId;
    /**
     * A percentage from 0 to 100.
     */
    private int progress;
    private String description;
    private String qk;

    public DLObject() {
    }

    /**
     * This copies every field. All of them are primitives or Strings, so the copy shares nothing
     * mutable.
     */
    public DLObject(DLObject other) {
        pkg = other.pkg;
        iconPath = other.iconPath;
        url = other.url;
        title = other.title;
        adid = other.adid;
        status = other.status;
        contentLength = other.contentLength;
        dlCnt = other.dlCnt;
        dlWay = other.dlWay;
        name = other.name;
        groupId = other.groupId;
        progress = other.progress;
        description = other.description;
        qk = other.qk;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public int getDlCnt() {
        return dlCnt;
    }

    public void setDlCnt(int dlCnt) {
        this.dlCnt = dlCnt;
    }

    public int getDlWay() {
        return dlWay;
    }

    public void setDlWay(int dlWay) {
        this.dlWay = dlWay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQk() {
        return qk;
    }

    public void setQk(String qk) {
        this.qk = qk;
    }
}
