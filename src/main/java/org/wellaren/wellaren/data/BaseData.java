/*
 * Common base for reflectively invoked data. It holds a name, a Method, the object the method is
 * called on, the parameter list, and optional per-name settings for OrElse alternatives, default
 * values, WhenNull functions and nullability. Those four stores are created lazily on the first
 * add, and until then each getter answers null, false or an empty map. copy rebinds a clone to
 * another target object, and invoke calls the method on the current target.
 */
package org.wellaren.wellaren.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wellaren.wellaren.WellaRenException;
import org.wellaren.wellaren.data.varparam.VarParam;

public abstract class BaseData implements IData, Cloneable {

    protected final String name;
    protected final Method method;
    /**
     * Not final because copy and setObj rebind the target; Method.invoke ignores this object for
     * static methods.
     */
    protected Object obj;
    protected final List<VarParam> vars = new LinkedList<>();
    /**
     * when no depend data then to find depend data until find first can find data
     */
    protected Map<String, String[]> orElseMap;
    protected Map<String, String> defaultValueMap;
    protected Map<String, String> whenNullMap;
    protected Set<String> nullableVarSet;

    public BaseData(String name, Method method, Object obj) {
        this.name = name;
        this.method = method;
        this.obj = obj;
    }

    @Override
    public Object getObj() {
        return obj;
    }

    @Override
    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * copy this data, bound to {@code obj}
     */
    public BaseData copy(Object obj) {
        // Object.clone is shallow, so the copy shares the vars list and any already-created maps
        // with this data and differs only in obj. Settings added to either one after copying can
        // therefore show up in both.
        try {
            BaseData data = (BaseData) clone();
            data.setObj(obj);
            return data;
        } catch (CloneNotSupportedException e) {
            throw new WellaRenException("copy data of " + name + " fail", e);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String[] getOrElse(String name) {
        if (orElseMap == null) {
            return null;
        }
        return orElseMap.get(name);
    }

    @Override
    public void addOrElse(String name, String[] orElse) {
        if (orElseMap == null) {
            orElseMap = new HashMap<>(2);
        }
        // A second call for the same name replaces the earlier alternatives.
        orElseMap.put(name, orElse);
    }

    @Override
    public Map<String, String[]> getOrElseMap() {
        // Callers get a read-only view, so changes must go through addOrElse.
        return orElseMap == null ? Collections.emptyMap() : Collections.unmodifiableMap(orElseMap);
    }

    @Override
    public String getDefaultValue(String name) {
        if (defaultValueMap == null) {
            return null;
        }
        return defaultValueMap.get(name);
    }

    @Override
    public void addDefaultValue(String name, String value) {
        if (defaultValueMap == null) {
            defaultValueMap = new HashMap<>(2);
        }
        defaultValueMap.put(name, value);
    }

    @Override
    public boolean isNullableVar(String name) {
        return nullableVarSet != null && nullableVarSet.contains(name);
    }

    @Override
    public void addNullableVar(String name) {
        if (nullableVarSet == null) {
            nullableVarSet = new HashSet<>(2);
        }
        nullableVarSet.add(name);
    }

    @Override
    public String getWhenNull(String name) {
        if (whenNullMap == null) {
            return null;
        }
        return whenNullMap.get(name);
    }

    @Override
    public void addWhenNull(String name, String funcName) {
        if (whenNullMap == null) {
            whenNullMap = new HashMap<>(2);
        }
        whenNullMap.put(name, funcName);
    }

    @Override
    public Map<String, String> getWhenNullMap() {
        return whenNullMap == null ? Collections.emptyMap() : Collections.unmodifiableMap(whenNullMap);
    }

    @Override
    public Object invoke(Object[] args) {
        try {
            // Lets non-public methods be called; the flag stays set on the Method afterwards.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            throw new WellaRenException("invoke method of " + method.getName() + " fail", e);
        } catch (InvocationTargetException e) {
            // Unwraps exceptions thrown by the target method. A RuntimeException passes through
            // unchanged, and anything else, including checked exceptions and Errors, is wrapped in
            // a RuntimeException.
            Throwable targetException = e.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException) targetException;
            } else {
                throw new RuntimeException(targetException);
            }
        }
    }

    @Override
    public List<VarParam> getVars() {
        return vars;
    }

    @Override
    public String toString() {
        return "BaseData(name=" + this.getName() + ", method=" + this.method + ", obj=" + this.getObj() + ", vars=" + this.getVars() + ", orElseMap=" + this.getOrElseMap() + ", defaultValueMap=" + this.defaultValueMap + ", whenNullMap=" + this.getWhenNullMap() + ", nullableVarSet=" + this.nullableVarSet + ")";
    }
}
