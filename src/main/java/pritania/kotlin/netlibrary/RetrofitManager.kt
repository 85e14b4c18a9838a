package pritania.kotlin.netlibrary

import com.google.gson.Gson
import iot.chinamobile.iotchannel.BuildConfig
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import pritania.kotlin.netlibrary.utils.SpUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit used by every api manager, and the JSON request bodies they send.
 *
 * Base URL: BuildConfig.BASE_URL, unless the JVM system property `iotchannel.base_url` is set
 * (a local stand-in server for tests). The login token kept by the app under
 * "login_user_authorization" (SpUtils) goes out on each request in the `Authorization` header.
 */
object RetrofitManager {
    /**
     * Public so tests can set it before building; it is read again on every createRetrofit call.
     */
    const val BASE_URL_PROPERTY = "iotchannel.base_url"
    private const val TOKEN_KEY = "login_user_authorization"
    private const val TIMEOUT_SECONDS = 30L
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()

    /** For callers written against the Java view of this object (`RetrofitManager.INSTANCE`). */
    val INSTANCE: RetrofitManager
        get() = this

    /** The base URL in force: the system property if set, else BuildConfig.BASE_URL. */
    @JvmStatic
    fun baseUrl(): String {
        // A property that is blank after trimming counts as unset.
        val url = System.getProperty(BASE_URL_PROPERTY)?.trim()
        val base = if (url.isNullOrEmpty()) BuildConfig.BASE_URL else url
        return if (base.endsWith("/")) base else "$base/"
    }

    private val authInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Read on every request, so a new token applies without rebuilding the client. An empty
        // value (nothing saved, or no AppContext yet) sends no header.
        val token = SpUtils.getToken(TOKEN_KEY)
        // A call that already sets the header (e.g. through @HeaderMap) keeps its own.
        if (token.isNotEmpty() && request.header("Authorization") == null) {
            chain.proceed(request.newBuilder().header("Authorization", token).build())
        } else {
            chain.proceed(request)
        }
    }

    /**
     * One client, built on first use, is shared by every Retrofit built here, along with its
     * connection pool and 30 s timeouts.
     */
    private val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .build()
    }

    /**
     * Each call builds a new Retrofit with the base URL in force at that moment.
     */
    @JvmStatic
    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /** Encodes a map as a JSON request body. */
    @JvmStatic
    fun mapToRequestBody(map: Map<*, *>): RequestBody = gson.toJson(map).toRequestBody(JSON)

    /** Wraps an already encoded JSON string. */
    @JvmStatic
    fun stringToRequestBody(json: String): RequestBody = json.toRequestBody(JSON)

    /** Encodes any object (map, bean, list) as a JSON request body. */
    @JvmStatic
    fun createRequestBody(any: Any?): RequestBody = gson.toJson(any).toRequestBody(JSON)

    @JvmStatic
    fun createJsonBody(map: Map<*, *>): RequestBody = mapToRequestBody(map)
}
