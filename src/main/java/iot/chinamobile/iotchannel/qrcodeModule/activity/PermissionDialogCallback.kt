/*
 * Dialog completion listener that calls SoulPermission's goApplicationSettings; QRCodeScanActivity
 * attaches it to the dialog it shows when camera permission is not granted.
 */
package iot.chinamobile.iotchannel.qrcodeModule.activity

import com.qw.soul.permission.SoulPermission
import iot.chinamobile.iotchannel.widget.DialogHelper

class PermissionDialogCallback : DialogHelper.OnCompleteListener {
    override fun onClickComplete(content: String?, btn: String?) {
        SoulPermission.getInstance().goApplicationSettings()
    }
}
