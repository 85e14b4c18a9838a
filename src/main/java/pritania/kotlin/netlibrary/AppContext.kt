package pritania.kotlin.netlibrary

import android.app.Application

/**
 * Holds the Application so library code (toasts, preferences, redirects) can reach a context.
 * MyApplication.onCreate calls init.
 */
object AppContext {
    /**
     * This is null until init runs, so callers must handle null before that point.
     */
    @JvmField
    var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun getApplication(): Application? = application
}
