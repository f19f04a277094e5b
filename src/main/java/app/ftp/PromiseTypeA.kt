/*
 * Returns the KType of the module Promise class when invoked.
 */
package app.ftp

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PromiseTypeA : () -> KType 
{
	override fun invoke() = typeOf<Promise>()
}
