package com.galnotra.sdk.core.bean;

import java.io.Serializable;

/**
 * Face id settings, part of ParkWayInfo and filled by Gson.
 */
public class FaceIdBean implements Serializable {
}
