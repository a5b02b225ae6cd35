/* Stand-in for the host platform's org.jkiss.dbeaver.model.meta.Property (property-sheet annotation). */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {
    boolean viewable() default false;
    boolean editable() default false;
    int order() default Integer.MAX_VALUE;
}
