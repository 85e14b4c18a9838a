package iot.chinamobile.iotchannel.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 金额格式化: amounts in yuan with two decimals, rounded half up (12.5 → "12.50").
 */
object MoneyUtils {

    private val HUNDRED = BigDecimal(100)

    /**
     * The BigDecimal is built from the text, not the double, so 0.1 stays 0.1 rather than its
     * binary expansion.
     */
    private fun toDecimal(value: Number): BigDecimal =
        if (value is BigDecimal) value else BigDecimal(value.toString())

    /** Two decimals; null gives "0.00". */
    fun formatBigDecimal(value: Number?): String =
        (if (value == null) BigDecimal.ZERO else toDecimal(value)).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** Two decimals; null gives "0.00". */
    fun formatYuan(value: Number?): String = formatBigDecimal(value)

    /**
     * A decimal text with two decimals ("100.5" → "100.50"); text that is no number is returned as it is.
     */
    fun formatAmount(amount: String?): String {
        // Blank or non-numeric text comes back unchanged, and null gives "".
        val value = amount?.trim()?.toBigDecimalOrNull() ?: return amount ?: ""
        return formatBigDecimal(value)
    }

    /**
     * A decimal text rounded to two decimals; text that is no number is returned as it is.
     */
    fun roundAmountString(amount: String?): String = formatAmount(amount)

    /**
     * An amount in fen (分) as yuan with two decimals ("12345" → "123.45"); text that is no number
     * is returned as it is.
     */
    fun divide(fen: String?): String {
        val value = fen?.trim()?.toBigDecimalOrNull() ?: return fen ?: ""
        // "12345.5" fen is 123.455 yuan, which rounds half up to "123.46".
        return value.divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString()
    }
}
