package org.wellaren.wellaren.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.wellaren.wellaren.data.varparam.VarParam;

/**
 * Data
 */
public interface IData {

    /**
     * get object
     *
     * @return object
     */
    Object getObj();

    /**
     * set object
     *
     * @param obj object
     */
    void setObj(Object obj);

    /**
     * get depend var
     *
     * @param name var name
     * @return depend vars
     */
    default String[] getOrElse(String name) {
        // The defaults return null or empty and ignore adds. An implementation that does not
        // override them, such as ConstantData, drops orElse, default, nullable and whenNull
        // settings without error.
        return null;
    }

    /**
     * add depend var
     *
     * @param name   var name
     * @param orElse depend var
     */
    default void addOrElse(String name, String[] orElse) {
    }

    default Map<String, String[]> getOrElseMap() {
        return Collections.emptyMap();
    }

    /**
     * get default value
     */
    default String getDefaultValue(String name) {
        return null;
    }

    /**
     * add default value
     */
    default void addDefaultValue(String name, String value) {
    }

    /**
     * whether it is nullable var
     *
     * @param name var name
     * @return true is nullable
     */
    default boolean isNullableVar(String name) {
        return false;
    }

    /**
     * add nullable var
     *
     * @param name var name
     */
    default void addNullableVar(String name) {
    }

    default String getWhenNull(String name) {
        return null;
    }

    default void addWhenNull(String name, String funcName) {
    }

    default Map<String, String> getWhenNullMap() {
        return Collections.emptyMap();
    }

    String getName();

    Object invoke(Object[] args);

    default List<VarParam> getVars() {
        // With no vars, data has no dependencies for the checkers to follow.
        return Collections.emptyList();
    }

}
