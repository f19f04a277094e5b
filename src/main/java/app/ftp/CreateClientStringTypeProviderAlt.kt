/*
 * Singleton function object that returns the reflected KType of non-null String.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CreateClientStringTypeProviderAlt : () -> KType {
  override fun invoke() = typeOf<String>()
}
