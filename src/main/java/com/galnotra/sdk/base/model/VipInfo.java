/*
 * Serializable VIP entry state made of a server-side flag and a client-side flag that together
 * gate the entry, plus a count of unreceived gift bags and a tip text.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class VipInfo implements Serializable {
    private static final long serialVersionUID = -3346789862591262955L;

    private boolean serverEnableVip = false;//服务器是否允许显示VIP入口？
    private boolean clientEnableVip = true;//client是否启用该功能？
    private int unReceiveGiftBag = 0;//未领取的VIP礼包数量
    private String showTipText = "";//显示的提示文本

    /**
     * True only when both flags are true. With the defaults (server false, client true) it returns
     * false until setServerEnableVip(true) is called, and setClientEnableVip(false) turns it off
     * again whatever the server flag says.
     */
    public boolean enableVip(){
        return this.serverEnableVip && this.clientEnableVip;
    }

    @Override
    public String toString() {
        return "{" +
                "serverEnableVip=" + serverEnableVip +
                ", clientEnableVip=" + clientEnableVip +
                ", unReceiveGiftBag=" + unReceiveGiftBag +
                ", showTipText='" + showTipText + '\'' +
                '}';
    }

    public String getShowTipText() {
        return showTipText;
    }

    public int getUnReceiveGiftBag() {
        return unReceiveGiftBag;
    }

    public boolean isClientEnableVip() {
        return clientEnableVip;
    }

    public boolean isServerEnableVip() {
        return serverEnableVip;
    }

    public void setClientEnableVip(boolean clientEnableVip) {
        this.clientEnableVip = clientEnableVip;
    }

    public void setServerEnableVip(boolean serverEnableVip) {
        this.serverEnableVip = serverEnableVip;
    }

    public void setShowTipText(String showTipText) {
        this.showTipText = showTipText;
    }

    public void setUnReceiveGiftBag(int unReceiveGiftBag) {
        this.unReceiveGiftBag = unReceiveGiftBag;
    }
}
