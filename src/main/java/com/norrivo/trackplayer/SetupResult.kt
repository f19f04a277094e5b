/*
 * Represents a setup outcome as one of three cases: Completed with an optional React context,
 * Faulted with the error that was raised, or the stateless Idle singleton. Completed and Faulted
 * compare by their single field.
 */
package com.norrivo.trackplayer

import com.facebook.react.bridge.ReactApplicationContext

sealed class SetupResult {

  class Completed(val context: ReactApplicationContext?) : SetupResult() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Completed) return false
      // Two Completed results with null contexts are equal.
      if (context != other.context) return false

      return true
    }

    override fun hashCode(): Int {
      // A null context hashes to 0, consistent with equals treating two nulls as equal.
      return context?.hashCode() ?: 0
    }

    override fun toString(): String {
      return "Completed(context=$context)"
    }
  }

  class Faulted(val error: Throwable) : SetupResult() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Faulted) return false
      // Throwable does not override equals, so this is identity; two distinct exceptions with the
      // same message are unequal.
      if (error != other.error) return false

      return true
    }

    override fun hashCode(): Int {
      return error.hashCode()
    }

    override fun toString(): String {
      return "Faulted(error=$error)"
    }
  }

  object Idle : SetupResult()
}
