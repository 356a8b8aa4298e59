/*
 * Holds the variable name and type of a parameter filled by that variable; both are set once at
 * construction and returned as given.
 */
package org.wellaren.wellaren.data.varparam;

/**
 * 由变量填充的参数
 */
public class VarParamImpl implements VarParam {

    private final String name;
    private final Class<?> type;

    public VarParamImpl(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
