package iot.chinamobile.iotchannel.widget.safe

/**
 * 安全键盘的按键数据
 */
data class Keyboard(
    var keyName: String,
    // 是否为字母键（随大小写切换）
    val letter: Boolean = false,
)
