package deserializer;

import com.fasterxml.jackson.databind.util.LRUMap;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds a map and a lookup table sized from the given capacity.
 */
public final class NameCache
  implements Serializable
{

  protected final HashMap cache;

  protected final LRUMap lookupTable;
  
  public NameCache() {
	    this(2000);
	  }

  public NameCache(int size) {
    cache = new HashMap(8);
    
    // Capped at 64. The default 2000 gives 2000 >> 2 = 500, so 64; size 100 gives 25.
    int initialEntries = Math.min(64, (size >> 2));
    
    lookupTable = new LRUMap(initialEntries, size);
  }
}
