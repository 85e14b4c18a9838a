package reward

import java.lang.reflect.Modifier

/** 把实体对象转成 Map（例如作为参数传给 Flutter 页面），值为 null 的字段不放入。 */
object ObjectMapUtils {

    /**
     * Reads the instance fields of the object's class and its superclasses (static and synthetic
     * fields are skipped) and keeps only the non-null values, in declaration order. A field that a
     * subclass redeclares keeps the subclass's value.
     */
    @JvmStatic
    fun getObjectWithoutNullToMap(obj: Any): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        var clazz: Class<*>? = obj.javaClass
        // The walk stops at Object and visits the subclass before its superclasses.
        while (clazz != null && clazz != Any::class.java) {
            for (field in clazz.declaredFields) {
                // Statics and synthetic fields (such as an inner class's outer reference) are not
                // entity data.
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                // Private fields cannot be read without this.
                field.isAccessible = true
                val value = field.get(obj) ?: continue
                // The first value seen wins, and the subclass is visited first.
                if (!map.containsKey(field.name)) {
                    map[field.name] = value
                }
            }
            clazz = clazz.superclass
        }
        return map
    }
}
