/*
 * Returns the KType of java.net.URL when invoked as a function.
 */
package app.ftp

import java.net.URL
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object UrlType : () -> KType 
{
	override fun invoke() = typeOf<URL>()
}
