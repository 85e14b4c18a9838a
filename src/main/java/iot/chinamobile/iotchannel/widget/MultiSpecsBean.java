/*
 * Holds one spec group: its name, its list of option beans, and a joined spec string that starts
 * empty and can be changed.
 */
package iot.chinamobile.iotchannel.widget;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 多规则信息，选择组别信息和选择名称信息
 */
class MultiSpecsBean implements Serializable {

    public final String key;             // 组别名称

    public final ArrayList<SpecsSelectNameBean> values; // 组别下的标签名称

    public String specString = "" ;     //多规格拼装的字符串

    MultiSpecsBean(String key, ArrayList<SpecsSelectNameBean> values) {
        this.key = key;
        this.values = values;
    }

}
