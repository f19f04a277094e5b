/*
 * Ignores its arguments and always returns a fixed greeting string.
 */
package app.ftp

class GreetingFunction : Function1<Array<out Any?>, String?> {
    override fun invoke(it: Array<out Any?>): String? = "Hello world! !\uD83D\uDC4B"
}
