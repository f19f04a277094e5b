/*
 * Returns the non-null String KType when invoked as a function.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringTypeM : () -> KType 
{
	override fun invoke() = typeOf<String>()
}
