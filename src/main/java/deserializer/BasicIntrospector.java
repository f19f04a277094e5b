package deserializer;

import java.io.Serializable;

/**
 * Default concrete {@link AnnotationBase}.
 */
public class BasicIntrospector  extends AnnotationBase
  implements Serializable
{
    private static final Class<?>[] throwableClasses = new Class<?>[] { Throwable.class };

    /**
     * Built once at class load, with a newly constructed introspector.
     */
    public final static BasicIntrospector DEFAULT_INSTANCE =
    		new BasicIntrospector(new H5.f_2());
    
    public BasicIntrospector(H5.f_2 annotationIntrospector) {
    	super(annotationIntrospector);
	}
}
