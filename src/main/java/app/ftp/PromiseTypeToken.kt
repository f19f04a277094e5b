/*
 * Holds in a private lambda the reflected KType of the Expo Promise type.
 */
package app.ftp

import expo.modules.kotlin.Promise
import kotlin.reflect.typeOf

private val PromiseTypeToken = { typeOf<Promise>() }
