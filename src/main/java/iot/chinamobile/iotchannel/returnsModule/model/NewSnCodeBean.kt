/*
 * Serializable record pairing a device serial number with its sku and a numeric reason code, which
 * getEmptyStr turns into a fixed text label.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class NewSnCodeBean(var devsno:String, var skuApp:String, var reaonType:Int): Serializable {
     //1:没有上架;2:非铁通库存;3:部分商品未定价 空传NULL;4:商品已撤销
     fun getEmptyStr():String{
          var canChoose:String=""
          // Codes other than 1 to 4, including 0, match no branch and return the empty string.
          when(reaonType){
               1->canChoose="没有上架"
               2->canChoose="非铁通库存"
               3->canChoose="部分商品未定价 "
               4->canChoose="商品已撤销"
          }
          return canChoose
     }

}
