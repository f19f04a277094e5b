package app.updates

import expo.modules.updates.db.UpdatesDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DatabaseHolder {
    private val database: UpdatesDatabase

    private val mutex: Mutex = Mutex(false)
    private val blockingDatabase: UpdatesDatabase

    constructor(mDatabase: UpdatesDatabase) {
        database = mDatabase
        blockingDatabase = runBlocking {
            mutex.withLock {
                database
            }
        }
    }

    /** Waits under the mutex until no block of runWithDatabase is running. */
    fun getBlockingDatabase(): UpdatesDatabase {
        return runBlocking {
            mutex.withLock {
                blockingDatabase
            }
        }
    }

    /**
     * Blocks run one at a time under the mutex. A kotlinx Mutex is not reentrant, so calling
     * runWithDatabase (or getBlockingDatabase) inside a block suspends forever.
     */
    suspend fun <T> runWithDatabase(block: suspend (UpdatesDatabase) -> T): T {
        return mutex.withLock {
            block(database)
        }
    }

    companion object {
        private val TAG: String = DatabaseHolder::class.java.simpleName
    }
}
