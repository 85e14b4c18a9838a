package iot.chinamobile.iotchannel.widget;

import java.io.Serializable;

/**
 * Base of a node in a tree list (the organisation picker): whether its children are shown.
 */
public class TreeViewNode implements Serializable {

    /**
     * Defaults to false (collapsed) and is serialized with the node.
     */
    public boolean isExpand;
}
