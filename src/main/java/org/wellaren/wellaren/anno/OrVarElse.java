/*
 * Method annotation holding one required string and a required string array, retained at runtime.
 */
package org.wellaren.wellaren.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@code vars()[last]} 为最终的默认值
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OrVarElse {
    String value();

    String[] vars();
}
