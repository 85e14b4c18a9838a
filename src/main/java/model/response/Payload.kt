/*
 * Deprecated nullable holders for a name/value pair and a nested detail with a title, a summary
 * and item entries.
 */
package model.response

@Deprecated("")
class Payload {
    var name: String?=null
    var value: String?=null

    class Detail{
        var title: String? = null
        var summary: String? = null
        var items: List<Item>? = null

        class Item{
            var name: String? = null
            var value: String? = null
        }
    }
}
