package deserializer;

import I5.g_2;

public abstract class SerializerBase
{
  /**
   * Shared zero-length array; with no elements, no caller can change its contents.
   */
  protected final static g_2[] EMPTY_SERIALIZERS = new g_2[0];
}
