/*
 * One record with name, value, size and index; next returns another RecordEntry.
 */
package net;

public interface RecordEntry {
  RecordEntry adapt(Class<?> cls);
  String getKind();
  String getLabel();
  String getPath();
  int getIndex();
  RecordEntry next();
  long getSize();
  String getValue();
  String getName();
}
