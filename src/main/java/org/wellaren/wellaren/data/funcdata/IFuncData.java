package org.wellaren.wellaren.data.funcdata;

import org.wellaren.wellaren.data.IData;

/**
 * Adds only a method name to the base data contract.
 */
public interface IFuncData extends IData {
    String getMethodName();
}
