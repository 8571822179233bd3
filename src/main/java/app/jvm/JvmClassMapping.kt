/*
 * Gives any KClass its Java class, with the eight primitive types swapped for their boxed
 * wrappers, so the KClass of int yields java.lang.Integer while String's stays String.
 */
package app.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/** Java class of this KClass; primitive types are mapped to their boxed wrapper classes. */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T : Any> KClass<T>.javaClass: Class<T>
    get() {
        // The Java class is read from the jClass of the class-based container, and the cast
        // requires the KClass to be one.
        val thisJClass = (this as ClassBasedDeclarationContainer).jClass
        if (!thisJClass.isPrimitive) {
            return thisJClass as Class<T>
        }
        // The primitive's name picks its wrapper, for example "int" gives
        // Int::class.javaObjectType, which is Integer; void is the one primitive not listed, so it
        // falls to else and is returned unchanged.
        return when (thisJClass.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> thisJClass
        } as Class<T>
    }
