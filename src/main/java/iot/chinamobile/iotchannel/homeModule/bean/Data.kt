package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

/**
 * The `data` part of CheckVersionBean (the version-check answer). No caller reads its fields, so
 * none are declared; Gson leaves unknown fields out.
 */
class Data : Serializable
