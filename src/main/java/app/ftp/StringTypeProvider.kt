package app.ftp

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the argument type String?.
object StringTypeProvider : () -> KType {
    /**
     * This KType is nullable, so it is not equal to typeOf<String>().
     */
    override operator fun invoke(): KType = typeOf<String?>()
}
