package org.wellaren.wellaren.data;

import lombok.ToString;

import java.lang.reflect.Method;

@ToString()
public class FuncData extends BaseData implements IFuncData {

    public FuncData(String name, Method handle, Object resource) {
        super(name, handle, resource);
    }
}
