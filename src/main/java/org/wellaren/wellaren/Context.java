package org.wellaren.wellaren;

@SuppressWarnings("unused")
public interface Context {
    /**
     * 执行无返回值的方法
     *
     * @param funcName 方法名
     * @param args     参数
     * @return 执行结果
     */
    ExecResult<Void> execVoid(String funcName, Object... args);

    /**
     * 执行带返回值的方法
     *
     * @param funcName 方法名
     * @param retType  返回值类型
     * @param args     参数
     * @param <T>      返回值类型
     * @return 执行结果
     */
    <T> ExecResult<T> exec(String funcName, Class<T> retType, Object... args);

    /**
     * 获取某个变量的值
     *
     * @param varName 变量名
     * @param varType 变量类型
     * @param <T>     变量类型
     * @return 变量值
     */
    <T> T get(String varName, Class<T> varType);

    /**
     * 是否包含某个变量
     *
     * @param varName 变量名
     * @return true:包含 false:不包含
     */
    boolean hasVar(String varName);

    /**
     * 是否包含某个方法
     *
     * @param funcName 方法名
     * @return true:包含 false:不包含
     */
    boolean hasFunc(String funcName);

    /**
     * 更新常量
     *
     * @param varName 变量名
     * @param value   值
     */
    void update(String varName, Object value);

    /**
     * 清空变量的缓存
     */
    void clearCache();

    /**
     * 释放
     */
    void dispose();

    /**
     * 检查依赖
     */
    void checkDepend();
}
