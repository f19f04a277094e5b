// Stand-in for Expo's expo.modules.kotlin.Promise: settles the JS promise of an async function.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
