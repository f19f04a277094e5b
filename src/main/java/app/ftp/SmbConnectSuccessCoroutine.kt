package app.ftp

import Va.Promise

fun smbConnectSuccessCoroutine(promise: Promise){
  // Resolves with null, like the other operations that return no value.
  promise.resolve(null)
}
