/*
 * Holds one organisation entry for a tree selector, adding ids, codes, selection state and layout
 * values to the tree node base, and is Serializable.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean;

import iot.chinamobile.iotchannel.widget.TreeViewNode;

import java.io.Serializable;

public class OrgSelectModel extends TreeViewNode implements Serializable {

    public String name;
    public String id;
    public String parentid;
    public String parentDeptCode;
    public String codenew;
    public String selectByParent;//标志数据是通过人为点击获取的还是通过父级获取的
    public boolean isSelected;

    public int childrenCount;
    public int maginLeft;

    @Override
    public String toString() {
        // Shows only the name, for example name='Sales'.
        return "name='" + name + "'";
    }

}
