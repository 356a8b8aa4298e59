/*
 * Variable data contract that adds a cacheable flag and a WhenNull function name; by default
 * neither is stored.
 */
package org.wellaren.wellaren.data.vardata;

import org.wellaren.wellaren.data.IData;

/**
 * Data
 */
public interface VarData extends IData {

    /**
     * to mark VarDataImpl is cacheable
     */
    default boolean isCacheAble() {
        return false;
    }

    default void setVarWhenNull(String funcName) {
    }

    default String getVarWhenNull() {
        return null;
    }
}
