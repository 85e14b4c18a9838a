package app.sku

object SkuAttrFormatter {
    /**
     * 提取规格名称 括号里面的内容
     *比如：五层通道式防空圆形穿墙王 (其他规格:15*30*H200cm,电梯:0,悬挂:0) --> 其他规格:15*30*H200cm,电梯:0,悬挂:0
     *
     * @param skuNameApp 规格名称
     * @return 括号里面的内容，提取失败时返回原规格名称
     */
    fun extractParenthesized(skuNameApp: String): String {
        var skuNameModel: String = skuNameApp
        try {
            // full-width brackets are normalized first
            val normalized = skuNameApp.replace("（", "(").replace("）", ")")
            // Takes the text between the first ( and the first ). For example "a(b)c" gives "b". A
            // missing ), or a ) before (, throws and the original is returned. A missing ( yields
            // the text before ).
            skuNameModel = normalized.substring(normalized.indexOf("(") + 1, normalized.indexOf(")"))
        } catch (npe: Exception) {
        }
        return skuNameModel
    }

    /**
     * 规格名称的展示文字: the text in its brackets, see [extractParenthesized].
     */
    fun format(skuNameApp: String): String = extractParenthesized(skuNameApp)
}
