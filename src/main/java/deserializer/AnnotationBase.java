/*
 * Abstract serializable base that keeps the DeserializerFactoryConfig given at construction for
 * subclasses to read, together with a shared PropertyName constant.
 */
package deserializer;

import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.DeserializerFactoryConfig;

import java.io.Serializable;
import java.util.Map;

public abstract class AnnotationBase
  extends SerializerBase
  implements Serializable
{
  private static final Class<?> objectClass = Object.class;
  private static final Class<?> stringClass = String.class;
  private static final Class<?> charSequenceClass = CharSequence.class;
  private static final Class<?> iterableClass = Iterable.class;
  private static final Class<?> mapEntryClass = Map.Entry.class;
  private static final Class<?> serializableClass = Serializable.class;

  /**
   * Final and set once by the constructor, so subclasses read it directly and cannot replace it.
   */
  protected final DeserializerFactoryConfig factoryConfig;

  protected static final PropertyName JSON_UNWRAPPED_ANNOTATION = new PropertyName("@JsonUnwrapped");
    
  protected AnnotationBase(DeserializerFactoryConfig factoryConfig) {
    this.factoryConfig = factoryConfig;
  }
}
