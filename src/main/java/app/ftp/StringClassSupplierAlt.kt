package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the argument type String.
object StringClassSupplierAlt : () -> KType {
    /**
     * Same non-null String KType as StringClassSupplier and StringClassProvider.
     */
    override operator fun invoke(): KType = typeOf<String>()
}
