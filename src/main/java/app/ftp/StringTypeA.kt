package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Supplies the KType of nullable String; the nullability is part of the type.
 */
object StringTypeA : () -> KType 
{
	override fun invoke() = typeOf<String?>()
}
