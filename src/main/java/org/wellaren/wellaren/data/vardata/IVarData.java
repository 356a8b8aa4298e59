package org.wellaren.wellaren.data.vardata;

import org.wellaren.wellaren.data.IData;

/**
 * Defaults disable caching: setters do nothing and getters report none, so implementers must
 * override every pair together.
 */
public interface IVarData extends IData {
    default Object getCache() { return null;}
    default void setCache(Object obj){}
    default boolean isCacheAble(){return false;}
    default void setCacheAble(boolean isCacheAble){}
    default boolean isHasCache(){return false;}
    default void setHasCache(boolean isHasCache){}
    default void setVarWhenNull(String name){}
    default String getVarWhenNull(){return null;}
}
