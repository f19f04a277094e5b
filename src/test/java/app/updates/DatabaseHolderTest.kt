/*
 * Checks that getBlockingDatabase waits while a runWithDatabase block holds the database, and then
 * returns the same instance.
 */
package app.updates

import expo.modules.updates.db.UpdatesDatabase
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseHolderTest {
    @Test
    fun blockingGetterWaitsForARunningBlock() {
        val database = object : UpdatesDatabase() {}
        val holder = DatabaseHolder(database)
        val inBlock = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The block signals that it has entered, then holds until release.
        val block = thread { runBlocking { holder.runWithDatabase { inBlock.countDown(); release.await() } } }
        inBlock.await()
        val got = CompletableFuture.supplyAsync { holder.getBlockingDatabase() }
        // Gives the getter 300 ms in which it would have returned had it not waited.
        Thread.sleep(300)
        val waited = !got.isDone
        release.countDown()
        block.join()
        assertTrue(waited)
        assertSame(database, got.get(5, TimeUnit.SECONDS))
    }
}
