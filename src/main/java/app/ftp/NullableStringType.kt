/*
 * Returns the nullable String KType when invoked as a function.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NullableStringType : () -> KType 
{
	override fun invoke() = typeOf<String?>()
}
