package iot.chinamobile.iotchannel.visitSign.bean

import java.io.Serializable

/**
 * One picture of a visit: the server path of the uploaded file.
 */
data class WorkBenchVisitPicture(
    var pictureUrl: String = ""
) : Serializable
