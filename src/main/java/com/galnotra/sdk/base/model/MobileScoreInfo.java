/*
 * Carries device hardware details (SoC, CPU, GPU, graphics API versions, storage and memory) and
 * benchmark figures, plus a list of string maps of scores. The scalar fields are set and read
 * through plain accessors with no checks. The score list starts empty, grows through
 * addMobileScoreMap, and getFirstMobileScoreMap reads its head. Because the class is Serializable,
 * Java serialization of an instance succeeds only if the maps added to the list are serializable
 * too.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileScoreInfo implements Serializable {

    private static final long serialVersionUID = -1792170204023487629L;
    /**
     * Initialised non-null and never reassigned, so callers need no null check on it; the list has
     * no synchronisation.
     */
    private List<Map<String, String>> scoreList = new ArrayList<>();
    private String deviceModel;
    private String socModel;
    private String socManu;// 处理器制造商
    private String socSeries;
    private String cpuModel;
    private String cpuIns;// cpu指令集
    private String cpuCoreArch;//cpu核心架构
    private int cpuCore;
    /**
     * A double in GHz, while gpuFreqMhz is an int in MHz; comparing the two needs a factor of
     * 1000.
     */
    private double cpuFreqGhz;
    private String gpuManu; //显卡制造商
    private String gpuModel;
    private int gpuFreqMhz;
    private String appleGraphApiVer;// api版本
    private String androidVulkanVer;
    private String androidOpenglVer;
    private String storageType;
    private String memArch;
    /**
     * Held as a String, unlike the numeric frequency and benchmark fields, so a caller needing a
     * number must parse it.
     */
    private String memBandGbs;
    private double mbGeekbench;
    private double gpuFflops;
    private String matchResult;

    /**
     * Returns the first map added, or null when nothing has been added. The list can itself hold
     * null entries, so a null result does not prove the list is empty.
     */
    public Map<String, String> getFirstMobileScoreMap() {
        if(!scoreList.isEmpty() && scoreList.size() > 0){
            return scoreList.get(0);
        }

        return null;
    }

    /**
     * Appends with no check, so null and duplicate maps are stored as given. The order of calls
     * decides which map getFirstMobileScoreMap returns.
     */
    public void addMobileScoreMap(Map<String, String> mobileScoreInfo){
        scoreList.add(mobileScoreInfo);
    }


    /**
     * Builds a one-line dump; the score list prints through the maps' own toString.
     */
    @Override
    public String toString() {
        return "MobileScoreInfo{" +
                "scoreList=" + scoreList +
                ", deviceModel='" + deviceModel + '\'' +
                ", socModel='" + socModel + '\'' +
                ", socManu='" + socManu + '\'' +
                ", socSeries='" + socSeries + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", cpuIns='" + cpuIns + '\'' +
                ", cpuCoreArch='" + cpuCoreArch + '\'' +
                ", cpuCore=" + cpuCore +
                ", cpuFreqGhz=" + cpuFreqGhz +
                ", gpuManu='" + gpuManu + '\'' +
                ", gpuModel='" + gpuModel + '\'' +
                ", gpuFreqMhz=" + gpuFreqMhz +
                ", appleGraphApiVer='" + appleGraphApiVer + '\'' +
                ", androidVulkanVer='" + androidVulkanVer + '\'' +
                ", androidOpenglVer='" + androidOpenglVer + '\'' +
                ", storageType='" + storageType + '\'' +
                ", memArch='" + memArch + '\'' +
                ", memBandGbs='" + memBandGbs + '\'' +
                ", mbGeekbench=" + mbGeekbench +
                ", gpuFflops=" + gpuFflops +
                '}';
    }

    public String getAndroidOpenglVer() {
        return androidOpenglVer;
    }

    public String getAndroidVulkanVer() {
        return androidVulkanVer;
    }

    public String getAppleGraphApiVer() {
        return appleGraphApiVer;
    }

    public int getCpuCore() {
        return cpuCore;
    }

    public String getCpuCoreArch() {
        return cpuCoreArch;
    }

    public double getCpuFreqGhz() {
        return cpuFreqGhz;
    }

    public String getCpuIns() {
        return cpuIns;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public double getGpuFflops() {
        return gpuFflops;
    }

    public int getGpuFreqMhz() {
        return gpuFreqMhz;
    }

    public String getGpuManu() {
        return gpuManu;
    }

    public String getGpuModel() {
        return gpuModel;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public double getMbGeekbench() {
        return mbGeekbench;
    }

    public String getMemArch() {
        return memArch;
    }

    public String getMemBandGbs() {
        return memBandGbs;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * object and what getFirstMobileScoreMap returns.
     */
    public List<Map<String, String>> getMobileScoreList() {
        return scoreList;
    }

    public String getSocManu() {
        return socManu;
    }

    public String getSocModel() {
        return socModel;
    }

    public String getSocSeries() {
        return socSeries;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setAndroidOpenglVer(String androidOpenglVer) {
        this.androidOpenglVer = androidOpenglVer;
    }

    public void setAndroidVulkanVer(String androidVulkanVer) {
        this.androidVulkanVer = androidVulkanVer;
    }

    public void setAppleGraphApiVer(String appleGraphApiVer) {
        this.appleGraphApiVer = appleGraphApiVer;
    }

    /**
     * No range check: zero or negative counts are stored as given.
     */
    public void setCpuCore(int cpuCore) {
        this.cpuCore = cpuCore;
    }

    public void setCpuCoreArch(String cpuCoreArch) {
        this.cpuCoreArch = cpuCoreArch;
    }

    public void setCpuFreqGhz(double cpuFreqGhz) {
        this.cpuFreqGhz = cpuFreqGhz;
    }

    public void setCpuIns(String cpuIns) {
        this.cpuIns = cpuIns;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setGpuFflops(double gpuFflops) {
        this.gpuFflops = gpuFflops;
    }

    public void setGpuFreqMhz(int gpuFreqMhz) {
        this.gpuFreqMhz = gpuFreqMhz;
    }

    public void setGpuManu(String gpuManu) {
        this.gpuManu = gpuManu;
    }

    public void setGpuModel(String gpuModel) {
        this.gpuModel = gpuModel;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public void setMbGeekbench(double mbGeekbench) {
        this.mbGeekbench = mbGeekbench;
    }

    public void setMemArch(String memArch) {
        this.memArch = memArch;
    }

    public void setMemBandGbs(String memBandGbs) {
        this.memBandGbs = memBandGbs;
    }

    public void setSocManu(String socManu) {
        this.socManu = socManu;
    }

    public void setSocModel(String socModel) {
        this.socModel = socModel;
    }

    public void setSocSeries(String socSeries) {
        this.socSeries = socSeries;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }
}
