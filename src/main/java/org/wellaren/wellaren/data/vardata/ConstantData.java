/*
 * Variable data holding a fixed value: invoke ignores its arguments and returns that value. It has
 * no parameters, no target object and none of the OrElse, default or WhenNull settings, and setObj
 * does nothing, so rebinding never changes it.
 */
package org.wellaren.wellaren.data.vardata;

import java.util.Collections;
import java.util.List;

import org.wellaren.wellaren.data.varparam.VarParam;

public class ConstantData implements VarData {

    private final String name;
    private final Object value;

    public ConstantData(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Object getObj() {
        return null;
    }

    @Override
    public void setObj(Object obj) {
    }

    @Override
    public Object invoke(Object[] args) {
        return value;
    }

    @Override
    public List<VarParam> getVars() {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ConstantData(name=" + getName() + ", value=" + getValue() + ")";
    }

}
