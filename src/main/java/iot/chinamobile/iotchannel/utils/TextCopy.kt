package iot.chinamobile.iotchannel.utils

/**
 * 复制文本到剪贴板, with the "复制成功!" hint (see [copyToClipboard]).
 */
fun String.copyText() = copyToClipboard()
