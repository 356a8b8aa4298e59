/*
 * Describes a parameter filled with a FuncAction for the function of the same name; its type is
 * always FuncAction, so only the name varies.
 */
package org.wellaren.wellaren.data.varparam;

import org.wellaren.wellaren.FuncAction;

/**
 * {@link FuncAction} 类型的参数，执行同名的函数
 */
public class FuncActionParam implements VarParam {

    private final String name;

    public FuncActionParam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getType() {
        return FuncAction.class;
    }
}
