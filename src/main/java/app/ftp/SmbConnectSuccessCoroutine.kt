package app.ftp

import expo.modules.kotlin.Promise

fun smbConnectSuccessCoroutine(promise: Promise){
  // Resolves with null, like the other operations that return no value.
  promise.resolve(null)
}
