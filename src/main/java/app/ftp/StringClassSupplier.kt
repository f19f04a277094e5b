package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the argument type String.
object StringClassSupplier : () -> KType {
    /**
     * Yields a KType equal to StringClassProvider's, both non-null String.
     */
    override operator fun invoke(): KType = typeOf<String>()
}
