/*
 * Reflective variable data that actually stores the cacheable flag and WhenNull function name,
 * starting as false and null. BaseData.copy clones this object, so a copy keeps both values.
 */
package org.wellaren.wellaren.data.vardata;

import java.lang.reflect.Method;

import org.wellaren.wellaren.data.BaseData;

public class VarDataImpl extends BaseData implements VarData {

    private boolean cacheAble;
    private String varWhenNull;

    public VarDataImpl(String name, Method method, Object obj) {
        super(name, method, obj);
    }

    @Override
    public String toString() {
        return "VarDataImpl{" + "cacheAble=" + cacheAble + ", varWhenNull='" + varWhenNull + '\'' + "} " + super.toString();
    }

    @Override
    public boolean isCacheAble() {
        return cacheAble;
    }

    @Override
    public String getVarWhenNull() {
        return varWhenNull;
    }

    /**
     * Only this class has this setter, so caching can be turned on only through a VarDataImpl
     * reference.
     */
    public void setCacheAble(final boolean cacheAble) {
        this.cacheAble = cacheAble;
    }

    @Override
    public void setVarWhenNull(final String varWhenNull) {
        this.varWhenNull = varWhenNull;
    }
}
