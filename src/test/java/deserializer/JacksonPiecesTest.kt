/*
 * Checks small pieces used around Jackson deserialization: a bounded name cache, the default
 * introspector's config, an object-id resolver that also builds deserializer instances, and
 * unwrapping a held throwable. The resolver test's steps depend on order: it first registers id 1,
 * then attaches a pending referrer to that entry, so the final check finds something left
 * unresolved.
 */
package deserializer

import com.fasterxml.jackson.annotation.ObjectIdGenerators
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.deser.BeanDeserializerFactory
import com.fasterxml.jackson.databind.deser.UnresolvedForwardReference
import com.fasterxml.jackson.databind.deser.impl.ReadableObjectId
import com.fasterxml.jackson.databind.deser.std.StringDeserializer
import failure.ThrowableHolder
import failure.ThrowableUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class JacksonPiecesTest {
    @Test
    fun nameCacheKeepsAtMostItsSizeAndTheDefaultIntrospectorHasAConfig() {
        val cache = NameCache(100)
        // 150 puts into a cache sized 100 must leave at most 100 entries; which keys survive is
        // not checked.
        for (i in 0 until 150) cache.lookupTable.put("k$i", i)
        assertTrue(cache.lookupTable.size() <= 100)
        assertNotNull(BasicIntrospector.DEFAULT_INSTANCE.factoryConfig)
    }

    @Test
    fun resolverKeepsObjectIdsAndMakesDeserializers() {
        val resolver = ResolverBase.ResolverImpl(BeanDeserializerFactory.instance)
        val generator = ObjectIdGenerators.IntSequenceGenerator()
        val entry = resolver.findObjectId(1, generator, SimpleObjectIdResolver())
        // Asking again for id 1 returns the very same entry, while a null id yields none.
        assertSame(entry, resolver.findObjectId(1, generator, SimpleObjectIdResolver()))
        assertNull(resolver.findObjectId(null, generator, SimpleObjectIdResolver()))
        assertTrue(resolver.deserializerInstance(null, StringDeserializer::class.java) is StringDeserializer)
        // The None marker class yields no deserializer, and a value that is neither a deserializer
        // nor a class is rejected with IllegalStateException.
        assertNull(resolver.deserializerInstance(null, JsonDeserializer.None::class.java))
        assertThrows(IllegalStateException::class.java) { resolver.deserializerInstance(null, "x") }

        entry.appendReferring(object : ReadableObjectId.Referring(UnresolvedForwardReference(null, "ref"), String::class.java) {
            override fun handleResolvedForwardReference(id: Any?, value: Any?) {}
        })
        // The referrer still pending on id 1 makes the check throw, listing exactly that id.
        val error = assertThrows(UnresolvedForwardReference::class.java) { resolver.checkUnresolvedObjectId() }
        assertEquals(1, error.unresolvedIds.single().id)
    }

    @Test
    fun unwrapGivesTheHeldThrowable() {
        val held = IllegalStateException("held")
        assertSame(held, ThrowableUtils.unwrap(object : ThrowableHolder() {
            override fun getThrowable() = held
        }))
    }
}
