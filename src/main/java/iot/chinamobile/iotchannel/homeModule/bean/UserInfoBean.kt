/*
 * Holds a user's account, department, region and role data and moves it across Android component
 * boundaries as a Parcel. writeToParcel flattens the fields in constructor order, storing booleans
 * as 0/1 ints and the roles as a count followed by each Role's fields. CREATOR.createFromParcel
 * reads them back in that same order, so adding or reordering a field means changing both methods
 * together.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import android.os.Parcel
import android.os.Parcelable

data class  UserInfoBean(
    val admin: Boolean,
    val admin1: String,
    val areas: List<String>,
    val code: String?,
    val count: Int,
    val deptCode: String,
    val deptId: String,
    val deptName: String,
    val email: String,
    val fails: Int,
    val id: String,
    val inputTime: String,
    val job: String,
    val locked: Boolean,
    val password: String,
    val realname: String,
    val region: String,
    var regionCode: String = "",
    val regionId: String,
    val roles: List<Role>,
    val tel: String,
    val username: String,
    var employeeType: String ): Parcelable {

    val provinceInfo: String
        get() {
            // Takes the text before the first hyphen of regionCode, so "12-34-56" gives "12". An
            // empty code gives "", and a code with no hyphen is returned whole.
            return if (regionCode.isNullOrEmpty()) "" else {
                val split = regionCode.split("-")
                if (split.isNotEmpty()) split[0] else ""
            }
        }

    // Identity equality, not the field-wise equality of a data class
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // True is stored as 1, and any nonzero int reads back as true.
        parcel.writeInt(if (admin) 1 else 0)
        parcel.writeString(admin1)
        parcel.writeStringList(areas)
        parcel.writeString(code)
        parcel.writeInt(count)
        parcel.writeString(deptCode)
        parcel.writeString(deptId)
        parcel.writeString(deptName)
        parcel.writeString(email)
        parcel.writeInt(fails)
        parcel.writeString(id)
        parcel.writeString(inputTime)
        parcel.writeString(job)
        parcel.writeInt(if (locked) 1 else 0)
        parcel.writeString(password)
        parcel.writeString(realname)
        parcel.writeString(region)
        parcel.writeString(regionCode)
        parcel.writeString(regionId)
        // The count comes first so the reader knows how many Role records follow. Each Role writes
        // its fields inline rather than as a nested Parcelable.
        parcel.writeInt(roles.size)
        val iterator = roles.iterator()
        while (iterator.hasNext()) {
            iterator.next().writeToParcel(parcel, flags)
        }
        parcel.writeString(tel)
        parcel.writeString(username)
        parcel.writeString(employeeType)

    }

    companion object CREATOR : Parcelable.Creator<UserInfoBean> {
        override fun createFromParcel(parcel: Parcel): UserInfoBean {


            // Arguments are positional and must match both the constructor and the write order.
            // code is the only string read without !!, so it alone may come back null.
            return UserInfoBean(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<Role>(size)
                        .apply { for (i in 0 until size) add(Role.CREATOR.createFromParcel(parcel)) }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!

            )
        }

        override fun newArray(size: Int): Array<UserInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
