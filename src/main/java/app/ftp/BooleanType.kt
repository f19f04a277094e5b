/*
 * Returns the nullable Boolean KType when invoked as a function.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object BooleanType : () -> KType 
{
	override fun invoke() = typeOf<Boolean?>()
}
