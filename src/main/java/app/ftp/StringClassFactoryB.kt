/*
 * Invoking this singleton as a function returns the KClass of String each time.
 */
package app.ftp

import kotlin.reflect.KClass

internal object StringClassFactoryB : () -> KClass<String> {
    override fun invoke(): KClass<String> = String::class
}
