// Stand-in for the host platform's property annotation.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {
    boolean viewable() default false;
    boolean editable() default false;
    Class<?> valueTransformer() default Object.class;
    int order() default Integer.MAX_VALUE;
}
