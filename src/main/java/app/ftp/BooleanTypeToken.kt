/*
 * Holds in a private lambda the reflected KType of a nullable Boolean.
 */
package app.ftp

import kotlin.reflect.typeOf

private val BooleanTypeToken = { typeOf<Boolean?>() }
