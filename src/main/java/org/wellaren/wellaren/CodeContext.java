/*
 * Extends Context with read access to the parsed var and function tables, and with a var lookup
 * that takes a set of names already logged as missing.
 */
package org.wellaren.wellaren;

import java.util.Map;
import java.util.Set;

import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.vardata.VarData;

public interface CodeContext extends Context {
    /**
     * 获取所有变量数据
     *
     * @return 变量数据
     */
    Map<String, VarData> getVarMap();

    /**
     * 获取所有函数数据
     *
     * @return 函数数据
     */
    Map<String, FuncData> getFuncMap();

    Object getVar(String name, Set<String> loggedNameSet);
}
