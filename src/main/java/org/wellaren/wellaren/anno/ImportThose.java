/*
 * Class-level, repeatable forced import of exactly the names in data from the value class's
 * context; data has no default, so it must be given.
 */
package org.wellaren.wellaren.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.wellaren.wellaren.ImportType;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(ImportThoses.class)
@Documented
public @interface ImportThose {
    Class<?> value();

    String[] data();

    ImportType importType() default ImportType.SINGLETON;
}
