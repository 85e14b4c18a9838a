/*
 * Serializable signing record pairing user, ID card and bank details with front and back fields, a
 * sign URL and a signed flag.
 */
package iot.chinamobile.iotchannel.homeModule.model

import java.io.Serializable

data class SignInfo(val back: String,
                    val bankCard: String,
                    val depositBank: String,
                    val front: String,
                    val idCard: String,
                    val moblie: String,
                    val signUrl: String,
                    var signed: Int,
                    val userId: String,
                    val userName: String):Serializable
