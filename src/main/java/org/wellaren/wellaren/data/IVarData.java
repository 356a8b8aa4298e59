/*
 * Adds caching hooks to variable data; the defaults report no cache and ignore setters, so
 * implementers opt in by overriding them.
 */
package org.wellaren.wellaren.data;

/**
 * 变量定义
 */
public interface IVarData extends IData {

    default Object getCache() {
        return null;
    }

    default void setCache(Object cache) {
    }

    default boolean isCacheAble() {
        return false;
    }

    default void setCacheAble(boolean cacheAble) {
    }

    default boolean isHasCache() {
        return false;
    }

    default void setHasCache(boolean hasCache) {
    }

}
