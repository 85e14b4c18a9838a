package iot.chinamobile.iotchannel.widget.safe

/** 自定义键盘接口 */
interface KeyListener {
    
    // 定义按键按下的回调
    fun onKeyPressed(key: String)
    
}
