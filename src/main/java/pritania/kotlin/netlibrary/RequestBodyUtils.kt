package pritania.kotlin.netlibrary

import okhttp3.RequestBody

/**
 * Request body helpers for callers outside RetrofitManager; same JSON encoding.
 */
object RequestBodyUtils {
    /**
     * Delegates so both entry points share one Gson instance and one JSON content type.
     */
    @JvmStatic
    fun mapToRequestBody(map: Map<*, *>): RequestBody = RetrofitManager.mapToRequestBody(map)
}
