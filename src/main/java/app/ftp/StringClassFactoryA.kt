/*
 * A singleton usable as a no-argument function, returning String's KClass on each call.
 */
package app.ftp

import kotlin.reflect.KClass

internal object StringClassFactoryA : () -> KClass<String> {
    override fun invoke(): KClass<String> = String::class
}
