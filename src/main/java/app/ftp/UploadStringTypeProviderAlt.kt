/*
 * Singleton function object that returns the reflected KType of non-null String.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object UploadStringTypeProviderAlt : () -> KType {
  override fun invoke() = typeOf<String>()
}
