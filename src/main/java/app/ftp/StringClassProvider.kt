package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the argument type String.
object StringClassProvider : () -> KType {
    /**
     * typeOf keeps nullability, so this differs from StringTypeProvider's type.
     */
    override operator fun invoke(): KType = typeOf<String>()
}
