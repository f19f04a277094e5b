/*
 * Singleton function object that returns the reflected KType of a String-to-non-null-Any map.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringToAnyMapTypeProvider : () -> KType {
  override fun invoke() = typeOf<Map<String, Any>>()
}
