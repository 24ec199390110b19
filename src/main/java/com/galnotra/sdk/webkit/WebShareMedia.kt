package com.galnotra.sdk.webkit

/**
 * 网页发起的分享内容（media），由各平台的子类给出字段
 */
abstract class WebShareMedia
