/*
 * Returns the KType for a map of String keys to nullable values.
 */
package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringAnyMapType : () -> KType 
{
	override fun invoke() = typeOf<Map<String, Any?>>()
}
