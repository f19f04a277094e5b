/*
 * Holds in a private lambda the reflected KType of a non-null String.
 */
package app.ftp

import kotlin.reflect.typeOf

private val StringTypeTokenC = { typeOf<String>() }
