/*
 * Four resolver kinds; declaration order sets each constant's ordinal and compareTo.
 */
package net;

public enum ResolverType {
  RESOLVER_WINS,
  RESOLVER_BCAST,
  RESOLVER_DNS,
  RESOLVER_LMHOSTS
}
