/*
 * Variable data built from a name, method and target, whose Lombok accessors replace the
 * interface's no-op cache hooks with stored fields.
 */
package org.wellaren.wellaren.data;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.lang.reflect.Method;

/**
 * 变量数据定义
 */
@ToString
@Getter
@Setter
public class VarData extends BaseData implements IVarData {

    private boolean cacheAble;
    private boolean hasCache;
    private Object cache;

    public VarData(String name, Method method, Object obj) {
        super(name, method, obj);
    }

}
