/*
 * Concrete AnnotationBase with a public constructor and a shared DEFAULT_INSTANCE built from a
 * default DeserializerFactoryConfig.
 */
package deserializer;

import com.fasterxml.jackson.databind.cfg.DeserializerFactoryConfig;

import java.io.Serializable;

/**
 * Default concrete {@link AnnotationBase}.
 */
public class BasicIntrospector  extends AnnotationBase
  implements Serializable
{
    private static final Class<?>[] throwableClasses = new Class<?>[] { Throwable.class };

    /**
     * Built once when the class loads, so every user of DEFAULT_INSTANCE shares one config.
     */
    public final static BasicIntrospector DEFAULT_INSTANCE =
    		new BasicIntrospector(new DeserializerFactoryConfig());
    
    public BasicIntrospector(DeserializerFactoryConfig factoryConfig) {
    	super(factoryConfig);
	}
}
