/*
 * Serializable event pairing an integer message with a type; the companion object defines type
 * codes 0, 1 and 2.
 */
package iot.chinamobile.iotchannel.homeModule.model

import java.io.Serializable

class MessageDotEvent(var message:Int =0 ,var type :Int =0):Serializable {
    companion object {

        const val MSG_WORKTABLE = 0 //工作待办
        const val MSG_MALL = 1 //商城
        const val MSG_STOCK = 2 //库存
    }

}
