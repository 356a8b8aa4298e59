/*
 * Reflective function data whose method name comes from the wrapped Method.
 */
package org.wellaren.wellaren.data.funcdata;

import java.lang.reflect.Method;

import org.wellaren.wellaren.data.BaseData;

public class FuncDataImpl extends BaseData implements FuncData {

    public FuncDataImpl(String name, Method method, Object obj) {
        super(name, method, obj);
    }

    @Override
    public String getMethodName() {
        // A null method yields a null name instead of failing.
        return method == null ? null : method.getName();
    }

    @Override
    public String toString() {
        return "FuncDataImpl{} " + super.toString();
    }
}
