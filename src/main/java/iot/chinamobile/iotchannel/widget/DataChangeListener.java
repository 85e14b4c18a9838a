package iot.chinamobile.iotchannel.widget;

/**
 * Told the new text after a watched field changes.
 */
public interface DataChangeListener {
    /**
     * content is the field's whole text after the change, not only the edited part.
     */
    void onDataChanged(String content);
}
