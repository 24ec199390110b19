package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The Weibo super group a share goes to.
 */
public class WBSuperGroupObject implements Serializable {
    /** Super group name. */
    public String sgName;
    /** Section name inside the super group. */
    public String secName;
    /** Extra parameters of the super group share. */
    public String sgExtParam;
}
