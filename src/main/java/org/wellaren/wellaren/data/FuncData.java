/*
 * Hands name, method and target to BaseData, typing the result as function data.
 */
package org.wellaren.wellaren.data;

import lombok.ToString;

import java.lang.reflect.Method;

@ToString()
public class FuncData extends BaseData implements IFuncData {

    public FuncData(String name, Method method, Object obj) {
        super(name, method, obj);
    }
}
