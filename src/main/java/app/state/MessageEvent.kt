/*
 * Carries an integer state value, such as FLAG_ONE or FLAG_TWO, in a pushed message.
 */
package app.state

/**
 * 状态推送消息对象
 */
class MessageEvent(message: Int) {
    var value: Int = 0

    init {
        this.value = message
    }

    companion object {
        const val FLAG_ONE = 0x01
        const val FLAG_TWO = 0x02
    }
}
