/*
 * Holds one shared empty Deserializers array for subclasses to reuse.
 */
package deserializer;

import com.fasterxml.jackson.databind.deser.Deserializers;

public abstract class SerializerBase
{
  protected final static Deserializers[] EMPTY_DESERIALIZERS = new Deserializers[0];
}
