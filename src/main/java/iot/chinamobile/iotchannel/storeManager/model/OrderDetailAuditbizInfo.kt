/*
 * Holds one audit record from an order's detail, with the consignee, customer address, employee,
 * logistics and store fields plus its item rows. It is Serializable so it can be passed whole. Two
 * methods build display text from it and return "--" when nothing is present. The extension
 * properties at the end expose those results as properties.
 */
package iot.chinamobile.iotchannel.storeManager.model

import com.nanchen.compresshelper.StringUtil
import java.io.Serializable

/**
 * Many fields are typed Any, so the class just carries them; only the String fields feed the
 * display methods.
 */
data class OrderDetailAuditbizInfo(
	val addressId: Any, //地址Id
	val auditbizId: Any,
	val auditbizStatus: String,
	val auditbizStatusName: Any,
	val auditbizinfoStatus: String,
	val broadbandAccount: Any,
	val consigneeAdress: String,
	val consigneeAdressAll: String,
	val consigneeRealname: String?,
	val consigneeTelphone: String?,
	val consigneeTelphone2: String,
	val consigneeZip: Any,
	val createEndTime: Any,
	val createStaTime: String,
	val customerArea: String,
	val customerAreaId: Any,
	val customerCity: String,
	val customerCityId: Any,
	val customerCountry: Any,
	val customerPrivince: String,
	val customerPrivinceId: Any,
	val customerStreet: Any,
	val customerStreetId: Any,
	val customerType: String?,
	val customerZip: Any,
	val depts: Any,
	val employeeDeptCode: String,
	val employeeDeptName: String,
	val employeeId: String,
	val employeeName: Any,
	val enterpriseName: String?,
	val enterpriseTaxCode: Any,
	val expressNo: String?,
	val identityCard: String,
	val logisticsCreateTime: Any,
	val logisticsFeeChanel: Any,
	val logisticsFeeSerial: Any,
	val logisticsId: Any,
	val logisticsName: String?,
	val logisticsResult: Any,
	val logisticsResultLast: Any,
	val logisticsSettlementStatus: Any,
	val logisticsSettlementTime: Any,
	val logisticsStatus: Any,
	val logisticsTradeNo: Any,
	val logisticsType: String,
	val logisticsUpdateTime: Any,
	val orderAuditbizId: String?,
	val orderAuditbizItemList: List<OrderDetailAuditbizItem>,
	val orderDeleveryCat: String,
	val orderId: String,
	val provinceInfo: String,
	val reconciliationStatus: Any,
	val reconciliationTime: Any,
	val sex: Any,
	val shopId: String,
	val storeId: String,
	val storeIdList: Any,
	val storeName: Any,
	val subOrderId: String
) : Serializable {
	// Joins province, city, district and street address with no separator, skipping each part
	// StringUtil.isEmpty rejects, e.g. "A" + "B" + "" + "C" gives "ABC".
	fun getAddress(): String {

		// Only customerPrivince, customerCity, customerArea and consigneeAdress are read; street
		// and country fields are not used here.
		val buffer = StringBuffer()

		//省
		if (!StringUtil.isEmpty(customerPrivince)) {
			buffer.append(customerPrivince)
		}

		//市
		if (!StringUtil.isEmpty(customerCity)) {
			buffer.append(customerCity)
		}

		//区
		if (!StringUtil.isEmpty(customerArea)) {
			buffer.append(customerArea)
		}

		//详细地址
		if (!StringUtil.isEmpty(consigneeAdress)) {
			buffer.append(consigneeAdress)
		}
		// "--" is returned only when all four parts were skipped, so callers get a placeholder
		// rather than an empty string.
		if (buffer.toString().isEmpty()) {
			return "--"
		} else {
			return buffer.toString()
		}
	}


	//获取手机和姓名
	fun getUserInfo(): String {
		// The name and phone fields are nullable, so each is checked for null before isEmpty,
		// unlike the StringUtil checks in getAddress.
		val buffer = StringBuffer()

		//姓名
		if (consigneeRealname != null && !(consigneeRealname.isEmpty())) {
			// Three spaces separate name from phone, e.g. "A" and "123" give "A   123"; with no
			// phone the trailing spaces remain.
			buffer.append(consigneeRealname + "   ")
		}

		//手机
		if (consigneeTelphone != null && !(consigneeTelphone.isEmpty())) {
			buffer.append(consigneeTelphone)
		}

		if (buffer.isEmpty()) {
			return "--"
		} else {
			return buffer.toString()
		}
	}


}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val OrderDetailAuditbizInfo.address: String get() = getAddress()
/**
 * Each read calls the method again, so the string is rebuilt every time and never cached.
 */
val OrderDetailAuditbizInfo.userInfo: String get() = getUserInfo()
