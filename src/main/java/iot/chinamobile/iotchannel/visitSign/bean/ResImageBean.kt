package iot.chinamobile.iotchannel.visitSign.bean

import java.io.Serializable

/**
 * 接口返回图片bean
 * */
data class ResImageBean(
    val byteSize: Int,
    val fileDir: String,
    val fileName: String,
    val fileSize: String
) : Serializable
