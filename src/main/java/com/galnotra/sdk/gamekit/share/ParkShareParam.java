/*
 * Carries the inputs of one share request: a share type fixed at construction, plus an optional
 * file path, link, title, summary, thumbnail, photo path list and green-screen flag, each set and
 * read through plain accessors.
 */
package com.galnotra.sdk.gamekit.share;

import java.util.ArrayList;

public class ParkShareParam {
    /**
     * Set only by the constructor and there is no setter, so the type cannot change after
     * creation; it is null if null was passed in.
     */
    private ParkShareType shareType;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * This and the other string fields start as null, and no accessor substitutes a default.
     */
    private String localFilePath;
    private String targetUrl;
    private String shareTitle;
    private String summary;
    private String thumbPath;
    /**
     * The setter keeps the caller's list reference and the getter returns that same list, so later
     * edits made on either side are seen by both; it is null until set.
     */
    private ArrayList<String> photoPathList;

    public boolean isTiktokGreenScreen() {
        return tiktokGreenScreen;
    }

    public void setTiktokGreenScreen(boolean tiktokGreenScreen) {
        this.tiktokGreenScreen = tiktokGreenScreen;
    }

    /**
     * Defaults to false; only the setter can turn it on.
     */
    private boolean tiktokGreenScreen = false;

    public ParkShareParam(ParkShareType shareType) {
        this.shareType = shareType;
    }

    @Override
    public String toString() {
        // Text for logging only: the photo list is printed under the label arrayList, and
        // thumbPath is not part of the output.
        return "ParkShareParam{" +
                "shareType=" + shareType +
                ", localFilePath='" + localFilePath + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", summary='" + summary + '\'' +
                ", arrayList=" + photoPathList +
                "', tiktokGreenScreen" + tiktokGreenScreen +
                '}';
    }

    public ArrayList<String> getPhotoPathList() {
        return photoPathList;
    }

    public void setPhotoPathList(ArrayList<String> photoPathList) {
        this.photoPathList = photoPathList;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public ParkShareType getShareType() {
        return shareType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
