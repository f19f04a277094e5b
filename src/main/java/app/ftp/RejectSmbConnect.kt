/*
 * Turns a failed SMB connect into a rejection of the caller's promise.
 */
package app.ftp

import expo.modules.kotlin.Promise

fun rejectSmbConnect(promise: Promise, e: Exception){
  // One error code covers every connect failure; the exception's message passes through.
  promise.reject("SMB_CLIENT_CONNECT_ERROR", e.message, e)
}
