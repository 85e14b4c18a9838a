package iot.chinamobile.iotchannel.homeModule.fragment

/**
 * Intent extra keys and sale-type labels for the store sale screens.
 */
object StoreSaleConstants {
    /** Sale-method label for "零售" (retail). */
    const val RETAIL_LABEL = "零售"

    /** Sale-method label for "批发" (wholesale). */
    const val WHOLESALE_LABEL = "批发"

    // Intent extra keys shared across the store-sale screens.
    const val SALE_TYPE_KEY = "sale_type"
    /**
     * Carries deptCode, the store identifier that the order screens filter by.
     */
    const val STORE_DEPT_KEY = "store_dept"
    /**
     * Carries deptName, shown on the input and pick-out screens.
     */
    const val STORE_DEPT_NAME_KEY = "store_dept_name"
}
