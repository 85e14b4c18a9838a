package pritania.kotlin.netlibrary.utils

/**
 * Text as shown or compared: null becomes "", surrounding blanks are dropped.
 */
fun formatText(text: String?): String = text?.trim() ?: ""

/**
 * Input text as sent: blanks inside and around removed.
 */
fun String.handleText(): String = replace(Regex("\\s"), "")
