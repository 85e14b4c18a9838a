/*
 * Lets a caller show a loading dialog with a title, a message and flags, and later hide it.
 */
package pritania.kotlin.netlibrary.view

interface LoadingDialogController {
    fun showLoadingDialog(title: CharSequence, message: CharSequence, indeterminate: Boolean, cancelable: Boolean)

    fun hideLoadingDialog()
}
