/*
 * Lists the three after-sales kinds, each constant overriding a numeric index and a Chinese
 * display name.
 */
package iot.chinamobile.iotchannel.storeManager.model

enum class AfterSalesTypeEnum {
    ONLY_REFUND {
        override val index: Int
            get() = 0
        override val itemName: String
            get() = "仅退款"
    },
    RETURNS_AND_REFUNDS {
        override val index: Int
            get() = 1
        override val itemName: String
            get() = "退货退款"
    },
    REPLACEMENT {
        override val index: Int
            get() = 2
        override val itemName: String
            get() = "换货"
    };

    /**
     * Index matches declaration order (0, 1, 2), so reordering the constants breaks that match.
     */
    abstract val index: Int
    abstract val itemName: String

}
