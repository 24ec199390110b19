package com.galnotra.sdk.logalihelper.contant;

/**
 * Which log store a client log goes to.
 */
public enum LogType {
    LOGGER_SDK_DEBUG,
    LOGGER_GAME_DEBUG,
    LOGGER_ALL
}
