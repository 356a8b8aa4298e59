/*
 * Method annotation with an optional name and a cache flag that defaults to true, retained at
 * runtime.
 */
package org.wellaren.wellaren.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Var {
    /**
     * @return 默认为 get 开头的方法名，返回一个新的字符串，将首个符号转化为小写返回
     */
    String value() default "";

    /**
     * @return 结果是否缓存进行复用
     */
    boolean cache() default true;
}
