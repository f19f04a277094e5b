/*
 * Returns the non-null Int KType when invoked as a function.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntType : () -> KType 
{
	override fun invoke() = typeOf<Int>()
}
