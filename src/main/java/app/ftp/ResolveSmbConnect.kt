/*
 * Settles the caller's promise once an SMB connect has succeeded.
 */
package app.ftp

import expo.modules.kotlin.Promise

fun resolveSmbConnect(promise: Promise){
  // Resolves with null, like the other operations that return no value.
  promise.resolve(null)
}
