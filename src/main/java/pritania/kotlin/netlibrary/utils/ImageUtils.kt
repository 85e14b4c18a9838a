package pritania.kotlin.netlibrary.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Bitmap file helpers.
 */
object ImageUtils {
    /**
     * Writes [bitmap] as PNG to `<app external files or cache dir>/<name>.png` and returns its path.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, context: Context, name: String): String {
        // The external files dir is null when shared storage is unavailable, so the cache dir is
        // used instead.
        val dir = context.getExternalFilesDir(null) ?: context.cacheDir
        val file = File(dir, "$name.png")
        // A file of the same name is overwritten, and use closes the stream even if compress
        // throws.
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        return file.absolutePath
    }
}
