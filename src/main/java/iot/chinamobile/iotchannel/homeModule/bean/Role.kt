/*
 * Carries one role's areas, permissions and identifiers between Android components as a Parcel.
 * writeToParcel and CREATOR.createFromParcel must handle the six fields in the same order, with
 * three string lists and three strings interleaved.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import android.os.Parcel
import android.os.Parcelable

data class Role(
    val areas: List<String>,
    val id: String,
    val name: String,
    val permissions: List<String>,
    val permissionsGroup: List<String>,
    val sn: String
):Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(areas)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeStringList(permissions)
        parcel.writeStringList(permissionsGroup)
        parcel.writeString(sn)

    }

    companion object CREATOR : Parcelable.Creator<Role> {
        override fun createFromParcel(parcel: Parcel): Role {
            // Reads the fields back in constructor order. Each !! throws NullPointerException if
            // null was written for that field.
            return Role(
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!
            )

        }

        override fun newArray(size: Int): Array<Role?> {
            return arrayOfNulls(size)
        }
    }
}
