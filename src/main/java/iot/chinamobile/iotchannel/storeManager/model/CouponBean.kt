/*
 * Mutable, serializable and cloneable coupon record; number defaults to zero and multiple to one.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.math.BigDecimal

data class CouponBean(
    var cashierType: String?,
    var cashierName: String,
    var deptCode: String?,
    var deptName: String?,
    var id: String,
    var type: String?,
    var valid: Int,
    var number: BigDecimal = BigDecimal(0),
    var maxMoney: String?,
    var minMoney: String?,
    var restrict: String?,
    var multiple: Int = 1,  //可用多张券
) : Serializable, Cloneable {

    /**
     * Object.clone gives a shallow field copy of this record.
     */
    public override fun clone(): CouponBean {
        return super.clone() as CouponBean
    }

    fun isLimit(): Boolean{
        // Null or anything but "1" means not limited.
        return if (restrict!=null)
            restrict == "1"
        else
            false

    }
}
