// Stand-in for the LitePal ORM (org.litepal), which no registry serves: only the members the app
// calls, over Android's SQLite.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column options for a model field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only unique here, while LitePal's Column also has nullable, defaultValue and ignore.
     */
    boolean unique() default false;
}
