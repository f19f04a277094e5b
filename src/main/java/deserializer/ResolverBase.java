/*
 * Tracks the object ids seen during one deserialization and builds the deserializers that
 * annotations name. findObjectId makes one entry per id key on first sight and returns that same
 * entry on later calls, so every reference to an id shares it. checkUnresolvedObjectId walks those
 * entries and gathers any still-unresolved references into one exception. Both deserializer
 * factories go through instance(), which takes a ready object or a class, and then resolve the
 * result against this context. ResolverImpl is the concrete form, built from a factory with no
 * root cache.
 */
package deserializer;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.annotation.ObjectIdResolver;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.deser.DeserializerCache;
import com.fasterxml.jackson.databind.deser.DeserializerFactory;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.UnresolvedForwardReference;
import com.fasterxml.jackson.databind.deser.impl.ReadableObjectId;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class ResolverBase
  extends DeserializationContext
  implements Serializable
{
  /**
   * Created on the first non-null id, so a context that never meets ids allocates nothing;
   * transient, so it is left out of serialization. Insertion order sets the order in which ids are
   * reported.
   */
  private transient LinkedHashMap<ObjectIdGenerator.IdKey, ReadableObjectId> objectIds;

  protected ResolverBase(DeserializerFactory src, DeserializerCache rootCache) {
    super(src, rootCache);
  }

  /**
   * The id's entry, made on first sight with the given resolver; a null id has none.
   */
  @Override
  public ReadableObjectId findObjectId(Object id, ObjectIdGenerator<?> generator, ObjectIdResolver resolver) {
    if (id == null) {
      return null;
    }
    // The generator builds the key, so whether two ids match depends on its key and not on the raw
    // id alone.
    ObjectIdGenerator.IdKey key = generator.key(id);
    if (objectIds == null) {
      objectIds = new LinkedHashMap<>();
    }
    ReadableObjectId entry = objectIds.get(key);
    // Only a new entry takes the resolver; a later call with another resolver gets the existing
    // entry with its first resolver unchanged.
    if (entry == null) {
      entry = new ReadableObjectId(key);
      entry.setResolver(resolver);
      objectIds.put(key, entry);
    }
    return entry;
  }

  /**
   * Throws one exception naming every id that is still referred to and never resolved.
   */
  @Override
  public void checkUnresolvedObjectId() throws UnresolvedForwardReference {
    if (objectIds == null) {
      return;
    }
    UnresolvedForwardReference exception = null;
    for (ReadableObjectId entry : objectIds.values()) {
      // Skips entries that nothing refers to, and entries that the resolver can settle now.
      if (!entry.hasReferringProperties() || entry.tryToResolveUnresolved(this)) {
        continue;
      }
      // Built once and reused, so a single throw reports every failing id instead of only the
      // first.
      if (exception == null) {
        exception = new UnresolvedForwardReference(getParser(), "Unresolved forward references for: ");
      }
      Object key = entry.getKey().key;
      // Each referring property adds its own record with bean type and location, so one id with
      // three references adds three.
      for (Iterator<ReadableObjectId.Referring> it = entry.referringProperties(); it.hasNext(); ) {
        ReadableObjectId.Referring referring = it.next();
        exception.addUnresolvedId(key, referring.getBeanType(), referring.getLocation());
      }
    }
    if (exception != null) {
      throw exception;
    }
  }

  @Override
  public JsonDeserializer<Object> deserializerInstance(Annotated annotated, Object deserDef)
      throws JsonMappingException {
    // A null definition or the None marker comes back as null; resolve is then skipped because
    // instanceof is false for null.
    Object deser = instance(deserDef, JsonDeserializer.class, JsonDeserializer.None.class);
    if (deser instanceof ResolvableDeserializer) {
      ((ResolvableDeserializer) deser).resolve(this);
    }
    return (JsonDeserializer<Object>) deser;
  }

  @Override
  public KeyDeserializer keyDeserializerInstance(Annotated annotated, Object deserDef)
      throws JsonMappingException {
    Object deser = instance(deserDef, KeyDeserializer.class, KeyDeserializer.None.class);
    if (deser instanceof ResolvableDeserializer) {
      ((ResolvableDeserializer) deser).resolve(this);
    }
    return (KeyDeserializer) deser;
  }

  // An instance as given, or made from a class; null, the "None" marker and bogus classes give null.
  private Object instance(Object deserDef, Class<?> type, Class<?> none) {
    if (deserDef == null || type.isInstance(deserDef)) {
      return deserDef;
    }
    if (!(deserDef instanceof Class)) {
      throw new IllegalStateException("AnnotationIntrospector returned deserializer definition of type "
          + deserDef.getClass().getName() + "; expected type " + type.getSimpleName() + " or Class instead");
    }
    Class<?> cls = (Class<?>) deserDef;
    // The None marker class or a bogus class means no custom deserializer, so null is returned
    // instead of an instance.
    if (cls == none || ClassUtil.isBogusClass(cls)) {
      return null;
    }
    if (!type.isAssignableFrom(cls)) {
      throw new IllegalStateException("AnnotationIntrospector returned Class " + cls.getName()
          + "; expected Class<" + type.getSimpleName() + ">");
    }
    // Access modifiers may be overridden when there is no config or the config allows it.
    return ClassUtil.createInstance(cls, _config == null || _config.canOverrideAccessModifiers());
  }
  
  public final static class ResolverImpl 
    extends ResolverBase
  {
    public ResolverImpl(DeserializerFactory src) {
      super(src, null);
    }
  }
}
