package org.wellaren.wellaren;

/**
 * A handle to a named func, looked up again on every call.
 */
public interface FuncAction<T> {
    /**
     * 执行方法
     *
     * @param args 参数
     * @return {@link ExecResult}
     */
    ExecResult<T> exec(Object... args);

    /**
     * 执行方法
     *
     * @param args 参数
     * @return 执行方法结果
     */
    T get(Object... args);
}
