package net;

/**
 * exists and find may throw ProtocolException; add declares no checked exception.
 */
public interface Lookup {
  void add(ContextCore context, String operation, RecordEntry entry);
  boolean exists(ContextCore context, String operation) throws ProtocolException;
  RecordEntry find(ContextCore context, String operation, String namespace, String key) throws ProtocolException;
}
