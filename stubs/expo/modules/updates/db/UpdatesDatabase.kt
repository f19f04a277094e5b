// Stand-in for expo-updates' expo.modules.updates.db.UpdatesDatabase: the updates' Room database.
// The project only holds it; no member is called.
package expo.modules.updates.db

abstract class UpdatesDatabase
