/*
 * Holds one option name of a spec group with a mutable flag for whether it is selected.
 */
package iot.chinamobile.iotchannel.widget;

import java.io.Serializable;

/**
 * 多规格名称信息:
 * specName :规格的名称
 * selected :规格名称是否选中
 */
class SpecsSelectNameBean implements Serializable {
    public final String specName;
    public boolean selected;

    SpecsSelectNameBean(String specName, boolean selected){
        this.specName = specName;
        this.selected = selected;
    }
}
