package com.galnotra.sdk.account.interfaces.account

/**
 * 一键登录页面尺寸配置数据类。
 *
 * <p><b>各项尺寸：</b>
 * <ul>
 *   <li>[dialogWidthDp] — 弹窗内容区域宽度</li>
 *   <li>[contentPaddingDp] — 内容内边距</li>
 *   <li>[titleBarPaddingVerticalDp] — 标题栏上下内边距</li>
 *   <li>[inputFieldHeightDp] / [inputTextSizeDp] — 输入框高度 / 字号</li>
 *   <li>[numFieldOffsetYDp] — 手机号输入框 Y 偏移</li>
 *   <li>[buttonHeightDp] / [buttonTextSizeDp] / [buttonMarginTopDp] — 登录按钮高度 / 字号 / 上边距</li>
 *   <li>[privacyTextSizeDp] / [privacyOffsetYDp] — 隐私协议字号 / 位移</li>
 *   <li>[privacyCheckBoxSizeDp] / [privacyCheckBoxGapDp] — 隐私协议勾选框大小 / 与文字间距</li>
 *   <li>[bottomGapDp] — 底部留白</li>
 *   <li>[thirdPartyIconSizeDp] / [thirdPartyIconMarginDp] — 第三方登录图标大小 / 左右间距</li>
 * </ul>
 */
data class OneKeyLoginShellSizeMetrics(
    val dialogWidthDp: Int,
    val contentPaddingDp: Int,
    val titleBarPaddingVerticalDp: Int,
    val inputFieldHeightDp: Int,
    val inputTextSizeDp: Int,
    val numFieldOffsetYDp: Int,
    val buttonHeightDp: Int,
    val buttonTextSizeDp: Int,
    val buttonMarginTopDp: Int,
    val privacyTextSizeDp: Int,
    val privacyOffsetYDp: Int,
    val privacyCheckBoxSizeDp: Int,
    val privacyCheckBoxGapDp: Int,
    val bottomGapDp: Int,
    val thirdPartyIconSizeDp: Int,
    val thirdPartyIconMarginDp: Int,
)
