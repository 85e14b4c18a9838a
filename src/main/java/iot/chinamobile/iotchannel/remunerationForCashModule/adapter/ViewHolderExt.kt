package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import typesupport.ViewHolder

/** The adapters of this package set a row's texts through setText, the same as ViewHolder.setText2. */
fun ViewHolder.setText(viewId: Int, text: CharSequence?): ViewHolder = setText2(viewId, text)
