/*
 * Gives the name and type of the variable a method parameter depends on.
 */
package org.wellaren.wellaren.data.varparam;

/**
 * 方法参数所依赖的变量
 */
public interface VarParam {

    String getName();

    Class<?> getType();
}
