/*
 * Binds a function name to a context. Every exec or get runs the context's exec again, resolving
 * dependencies afresh and appending the given arguments.
 */
package org.wellaren.wellaren;

public class FuncActionImpl<T> implements FuncAction<T> {
    private final Context mContext;
    private final String mFuncName;

    public FuncActionImpl(Context context, String funcName) {
        mContext = context;
        mFuncName = funcName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ExecResult<T> exec(Object... args) {
        ExecResult<Object> result = mContext.exec(mFuncName, Object.class, args);
        return new ExecResult<>(result.get(), result.isPresent());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(Object... args) {
        // Returns null for a skipped call, so use exec to tell that apart from a null result.
        return (T) mContext.exec(mFuncName, Object.class, args).get();
    }
}
