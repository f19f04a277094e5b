/*
 * Returns the KType of ReactNativeKookitView when invoked as a function.
 */
package app.ftp

import expo.modules.kookit.ReactNativeKookitView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object KookitViewType : () -> KType 
{
	override fun invoke() = typeOf<ReactNativeKookitView>()
}
