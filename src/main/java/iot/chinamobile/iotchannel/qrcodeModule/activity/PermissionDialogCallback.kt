package iot.chinamobile.iotchannel.qrcodeModule.activity

import com.qw.soul.permission.d_2
import iot.chinamobile.iotchannel.widget.DialogHelper

/**
 * This runs for either dialog button, because the button text is not checked.
 */
class PermissionDialogCallback : DialogHelper.OnCompleteListener {
    override fun onClickComplete(content: String?, btn: String?) {
        d_2.o().q()
    }
}
