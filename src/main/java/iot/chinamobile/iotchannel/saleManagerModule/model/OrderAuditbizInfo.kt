/*
 * Holds one order audit record (consignee, employee and customer location strings) and passes it
 * between Android components as a Parcelable. writeToParcel writes all sixteen fields in
 * constructor order, and OrderAuditbizInfoCreator reads them back in that same order, so the two
 * must change together. The address property builds a display string from the location parts.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import android.os.Parcel
import android.os.Parcelable
import com.nanchen.compresshelper.StringUtil

data class OrderAuditbizInfo(
    val auditbizStatus: String,
    val auditbizinfoStatus: String,
    val consigneeAdress: String,
    val consigneeRealname: String,
    val consigneeTelphone: String,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val logisticsType: String,
    val orderAuditbizId: String,
    val orderId: String,
    val provinceInfo: String,
    val customerArea: String,
    val customerCity: String,
    val customerCountry: String,
    val customerPrivince: String
) : Parcelable {

    val address: String
        get() {
            // Joins province, city, area and consignee address with no separator, skipping any
            // part StringUtil.isEmpty rejects; customerCountry is never used. For example, parts
            // "A", rejected, "C", "D" give "ACD".
            val buffer = StringBuffer()
            if (!StringUtil.isEmpty(customerPrivince))
                buffer.append(customerPrivince)
            if (!StringUtil.isEmpty(customerCity))
                buffer.append(customerCity)
            if (!StringUtil.isEmpty(customerArea))
                buffer.append(customerArea)
            if (!StringUtil.isEmpty(consigneeAdress))
                buffer.append(consigneeAdress)
            // If every part was skipped, "--" is returned instead of an empty string.
            return if (buffer.toString().isEmpty()) "--" else buffer.toString()
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderAuditbizInfo> = OrderAuditbizInfoCreator()
    }

    class OrderAuditbizInfoCreator : Parcelable.Creator<OrderAuditbizInfo> {
        override fun createFromParcel(parcel: Parcel): OrderAuditbizInfo {
            // The reads must follow writeToParcel's order exactly; each !! throws
            // NullPointerException if a read returns null.
            return OrderAuditbizInfo(
                parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,
                parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,
                parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<OrderAuditbizInfo?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0
    }

    /**
     * The write order here is the read order the creator depends on.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(auditbizStatus)
        dest.writeString(auditbizinfoStatus)
        dest.writeString(consigneeAdress)
        dest.writeString(consigneeRealname)
        dest.writeString(consigneeTelphone)
        dest.writeString(employeeDeptCode)
        dest.writeString(employeeDeptName)
        dest.writeString(employeeId)
        dest.writeString(logisticsType)
        dest.writeString(orderAuditbizId)
        dest.writeString(orderId)
        dest.writeString(provinceInfo)
        dest.writeString(customerArea)
        dest.writeString(customerCity)
        dest.writeString(customerCountry)
        dest.writeString(customerPrivince)
    }
}
