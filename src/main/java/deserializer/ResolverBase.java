package deserializer;

import java.io.Serializable;

public abstract class ResolverBase
  extends F5.f_2
  implements Serializable
{

  protected ResolverBase(SerializerBase src, NameCache rootCache) {
    super(src, rootCache);
  }
  
  public final static class ResolverImpl 
    extends ResolverBase
  {
    public ResolverImpl(SerializerBase src) {
      // Passes null as the root cache to the base constructor.
      super(src, null);
    }
  }
}
