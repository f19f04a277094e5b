package net;

/**
 * exists and find may throw kd.B_2; add declares no checked exception.
 */
public interface Lookup {
  void add(ContextCore context, String operation, RecordEntry entry);
  boolean exists(ContextCore context, String operation) throws kd.B_2;
  RecordEntry find(ContextCore context, String operation, String namespace, String key) throws kd.B_2;
}
