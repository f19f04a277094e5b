/*
 * Singleton function object that returns the reflected KType of String, whose type admits null.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object DeleteStringTypeProvider : () -> KType {
  override fun invoke() = typeOf<String?>()
}
