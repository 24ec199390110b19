/*
 * Holds a game role's profile: ids, names, levels, server, guild, balance and creation time.
 * Strings start as "" and numbers as 0, so a fresh instance reads without nulls, though the
 * setters accept null. An instance is either built empty and filled through setters, or read from
 * an Android Parcel by the protected constructor.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;

import java.io.Serializable;

public class RoleInfo implements Serializable {
    private static final long serialVersionUID = -2661020679486472194L;

    private String roleId = "";
    private String roleName = "";
    private int level = 0;
    private int vipLevel = 0;
    private long serverId = 0;
    private String serverIdForReport = "";
    private String serverName = "";
    private long guildId = 0;
    private String guildName = "";
    private long balance = 0;
    private long createRoleTime = 0;

    public RoleInfo() {
    }

    /**
     * Reads the eleven fields in a fixed order of types: string, string, int, int, long, string,
     * string, long, string, long, long. Whatever wrote the Parcel must use exactly this order,
     * because a shift by one field makes every later read return the wrong value. A string written
     * as null reads back as null, replacing the "" default.
     */
    protected RoleInfo(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        level = in.readInt();
        vipLevel = in.readInt();
        serverId = in.readLong();
        serverIdForReport = in.readString();
        serverName = in.readString();
        guildId = in.readLong();
        guildName = in.readString();
        balance = in.readLong();
        createRoleTime = in.readLong();
    }

    /**
     * Prints all eleven fields in declaration order, with the strings quoted.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", level=" + level +
                ", vipLevel=" + vipLevel +
                ", serverId=" + serverId +
                ", serverIdForReport='" + serverIdForReport + '\'' +
                ", serverName='" + serverName + '\'' +
                ", guildId=" + guildId +
                ", guildName='" + guildName + '\'' +
                ", balance=" + balance +
                ", createRoleTime=" + createRoleTime +
                '}';
    }

    public long getBalance() {
        return balance;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    /**
     * The Guid-named accessors read and write guildId and guildName.
     */
    public long getGuidId() {
        return guildId;
    }

    public String getGuidName() {
        return guildName;
    }

    public int getLevel() {
        return level;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public long getServerId() {
        return serverId;
    }

    public String getServerIdForReport() {
        return serverIdForReport;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setGuidId(long guidId) {
        this.guildId = guidId;
    }

    public void setGuidName(String guidName) {
        this.guildName = guidName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setServerIdForReport(String serverIdForReport) {
        this.serverIdForReport = serverIdForReport;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

}
