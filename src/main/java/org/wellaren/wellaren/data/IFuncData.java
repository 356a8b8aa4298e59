package org.wellaren.wellaren.data;

/**
 * 函数定义
 */
public interface IFuncData extends IData {
}
