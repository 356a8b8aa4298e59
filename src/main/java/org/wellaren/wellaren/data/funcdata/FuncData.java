/*
 * Callable data entry that also reports the name of its underlying method.
 */
package org.wellaren.wellaren.data.funcdata;

import org.wellaren.wellaren.data.IData;

/**
 * Action Data
 */
public interface FuncData extends IData {

    String getMethodName();

}
