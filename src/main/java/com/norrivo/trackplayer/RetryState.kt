/*
 * Models the states of a retry cycle as a closed set: two stateless singletons, Idle and Inactive,
 * plus Starting, which carries an attempt id, and Cooldown, which carries the failed attempt's id
 * and an eligibility time in milliseconds. The two data-carrying states compare by value, so
 * instances built separately with the same fields are equal.
 */
package com.norrivo.trackplayer

sealed class RetryState {

  object Idle : RetryState()

  object Inactive : RetryState()

  class Starting(val attemptId: Long) : RetryState() {
    /**
     * Equality rests on attemptId alone, and hashCode uses only that field too.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Starting) return false
      if (attemptId != other.attemptId) return false
      return true
    }

    override fun hashCode(): Int {
      return attemptId.hashCode()
    }

    override fun toString(): String {
      return "STARTING(attemptId=$attemptId)"
    }
  }

  class Cooldown(val failedAttemptId: Long, val eligibleAtMs: Long) : RetryState() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Cooldown) return false
      if (failedAttemptId != other.failedAttemptId) return false
      return eligibleAtMs == other.eligibleAtMs
    }

    override fun hashCode(): Int {
      // Example: failedAttemptId 1 and eligibleAtMs 0 give 31 * 1 + 0 = 31.
      var result = failedAttemptId.hashCode()
      result = 31 * result + eligibleAtMs.hashCode()
      return result
    }

    override fun toString(): String {
      return "COOLDOWN(failedAttemptId=$failedAttemptId, eligibleAtMs=$eligibleAtMs)"
    }
  }
}
