/*
 * Holds in a private lambda the reflected KType of a nullable String.
 */
package app.ftp

import kotlin.reflect.typeOf

private val NullableStringTypeToken = { typeOf<String?>() }
