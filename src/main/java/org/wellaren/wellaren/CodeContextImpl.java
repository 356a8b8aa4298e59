/*
 * Runs the functions and resolves the vars that ContextBuilder assembled, pulling each dependency
 * on demand. exec and get first call checkDepend. getVars then resolves a descriptor's
 * dependencies one by one through getVar, which in turn calls getVars for that var's own
 * dependencies, so resolution walks the graph depth first. A dependency that stays null aborts the
 * whole call: getVars returns null and the method is not invoked. Cacheable var values are kept in
 * mCacheMap until update or clearCache empties it.
 */
package org.wellaren.wellaren;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.wellaren.wellaren.checker.CyclicDependChecker;
import org.wellaren.wellaren.checker.FindDependChecker;
import org.wellaren.wellaren.data.IData;
import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.vardata.ConstantData;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.varparam.FuncActionParam;
import org.wellaren.wellaren.data.varparam.VarParam;
import org.wellaren.wellaren.data.varparam.VarParamImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeContextImpl implements CodeContext {
    private static final Logger log = LoggerFactory.getLogger(CodeContextImpl.class);
    /**
     * Reserved name that getVar answers with the context itself. CONTEXT_VAR puts it into the
     * dependency list of Context parameters.
     */
    public static final String CONTEXT_VAR_NAME = "__depend_code_context_var_name__";
    static final VarParam CONTEXT_VAR = new VarParamImpl(CONTEXT_VAR_NAME, Context.class);
    /**
     * Returned when there are no dependencies, so a call with none is not mistaken for the null
     * that means a dependency failed.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];

    private final Map<String, VarData> mVarMap;
    private final Map<String, FuncData> mFuncMap;
    /**
     * Keyed by var name. Values are wrapped, so a cached null still counts as a hit.
     */
    private final Map<String, DataCache> mCacheMap;
    private boolean isCheckDepended;
    private boolean isDisposed;
    private boolean cacheEnable;

    CodeContextImpl(Map<String, VarData> varMap, Map<String, FuncData> funcMap, boolean cacheEnable) {
        mVarMap = varMap;
        mFuncMap = funcMap;
        mCacheMap = new HashMap<>();
        this.cacheEnable = cacheEnable;
    }

    @Override
    public Map<String, VarData> getVarMap() {
        // Read-only views over the live maps, so later update or dispose calls show through them.
        return Collections.unmodifiableMap(mVarMap);
    }

    @Override
    public Map<String, FuncData> getFuncMap() {
        return Collections.unmodifiableMap(mFuncMap);
    }

    @Override
    public ExecResult<Void> execVoid(String funcName, Object... args) {
        return exec(funcName, Void.class, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ExecResult<T> exec(String funcName, Class<T> retType, Object... args) {
        Objects.requireNonNull(funcName);
        checkDepend();

        FuncData funcData = mFuncMap.get(funcName);
        if (funcData == null) {
            throw new IllegalArgumentException("func of " + funcName + " not found");
        }

        // A fresh set for each call means each missing name is logged at most once per resolution.
        Object[] vars = getVars(funcData, new HashSet<>());

        Object[] methodArgs = null;
        ExecResult<T> result;
        if (vars == null) {
            // A failed dependency gives an invalid result, and the function is not invoked.
            result = new ExecResult<>(null, false);
        } else {
            // Resolved dependencies come first, then the caller's arguments: dependency a with
            // arguments x and y gives [valueOfA, x, y].
            methodArgs = ArrayUtils.addAll(vars, args);
            Object value = funcData.invoke(methodArgs);
            result = new ExecResult<>(value, true);
        }

        log.debug("exec\t{}\nmethod:\t{}\nargs:\t{}\nresult:\t{}\nvalid:\t{}",
                funcData.getName(),
                funcData.getMethodName(),
                Arrays.toString(methodArgs),
                result.get(),
                result.isPresent());

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String varName, Class<T> varType) {
        checkDepend();
        // varType is not checked here, so a mismatch shows up only where the caller uses the
        // value.
        return (T) getVar(varName, new HashSet<>());
    }

    @Override
    public boolean hasVar(String varName) {
        return mVarMap.containsKey(varName);
    }

    @Override
    public boolean hasFunc(String funcName) {
        return mFuncMap.containsKey(funcName);
    }

    @Override
    public void update(String varName, Object value) {
        if (!mVarMap.containsKey(varName)) {
            throw new IllegalArgumentException("var of " + varName + " not exists");
        }

        // Only an existing name can be replaced. The whole cache is cleared because cached vars
        // may have been computed from the old value.
        mVarMap.put(varName, new ConstantData(varName, value));
        mCacheMap.clear();
    }

    @Override
    public void clearCache() {
        mCacheMap.clear();
    }

    @Override
    public void dispose() {
        if (isDisposed) {
            throw new IllegalStateException("this context has been disposed");
        }
        isDisposed = true;
        // After disposal, lookups find no var or function.
        mVarMap.clear();
        mFuncMap.clear();
    }

    @Override
    public Object getVar(String name, Set<String> loggedNameSet) {
        Objects.requireNonNull(name);

        // 获取上下文环境变量自身
        if (CONTEXT_VAR_NAME.equals(name)) {
            return this;
        }

        Object value = null;

        VarData varData = mVarMap.get(name);

        if (varData == null) {
            if (loggedNameSet != null && !loggedNameSet.contains(name)) {
                log.debug("var of {} not found", name);
                loggedNameSet.add(name);
            }
            return null;
        }

        if (cacheEnable && varData.isCacheAble()) {
            DataCache cache = mCacheMap.get(varData.getName());
            if (cache != null) {
                // A hit returns early, so a cached null does not re-run the var's @WhenNull
                // function.
                return cache.getValue();
            }
        }

        // When a dependency fails, vars is null, the var method is skipped, and the null value is
        // cached and handled like a null result.
        Object[] vars = getVars(varData, loggedNameSet);
        if (vars != null) {
            value = varData.invoke(vars);
        }

        // 缓存
        if (cacheEnable && varData.isCacheAble()) {
            mCacheMap.put(varData.getName(), new DataCache(value));
        }

        // 如果变量为空，则执行 @WhenNull 定义的方法
        log.debug("{} => {}", name, value);
        if (value == null) {
            String whenNull = varData.getVarWhenNull();
            if (whenNull != null) {
                execVoid(whenNull);
            }
        }

        return value;
    }

    @Override
    public void checkDepend() {
        // Runs the checkers at most once per context, and only while the global debug flag is on.
        // getVar and getVars call each other, so the var graph must be acyclic.
        if (isCheckDepended || !ContextConfig.isDebug()) {
            return;
        }

        isCheckDepended = true;

        FindDependChecker.check(mVarMap, mFuncMap);
        CyclicDependChecker.check(mVarMap);
    }

    private Object[] getVars(IData data, Set<String> loggedNameSet) {
        // 依赖的变量为空直接返回
        if (data.getVars().isEmpty()) {
            return EMPTY_ARRAY;
        }

        // 获取所有依赖的变量值
        Object[] varsArray = new Object[data.getVars().size()];

        int i = 0;
        // Dependencies are resolved in declaration order, and the first one that stays null stops
        // the loop before later ones are evaluated.
        for (VarParam var : data.getVars()) {
            Object value;

            if (var instanceof FuncActionParam) {
                value = new FuncActionImpl<>(this, var.getName());
            } else {
                // 获取变量值
                value = getVar(var.getName(), loggedNameSet);

                // @OrElse 优先级第二
                if (value == null) {
                    String[] orElse = data.getOrElse(var.getName());
                    if (orElse != null) {
                        for (String item : orElse) {
                            value = getVar(item, loggedNameSet);
                            if (value != null) {
                                break;
                            }
                        }
                    }
                }

                // 变量注解 @DefaultValue 优先级第三
                if (value == null) {
                    String defaultValue = data.getDefaultValue(var.getName());
                    if (defaultValue != null) {
                        // The text is converted to the parameter's declared type; for example, "5"
                        // for an int parameter becomes 5.
                        value = ConvertUtils.convert(defaultValue, var.getType());
                    }
                }

                // A remaining null is accepted only for @Nla parameters. Otherwise the @WhenNull
                // function runs and null tells the caller to skip the invocation.
                if (value == null && !data.isNullableVar(var.getName())) {
                    log.debug("{} not found on {}", var.getName(), data.getName());

                    // 如果变量为空，则执行 @WhenNull 定义的方法
                    String whenNullFuncName = data.getWhenNull(var.getName());
                    if (whenNullFuncName != null) {
                        execVoid(whenNullFuncName);
                    }

                    return null;
                }
            }

            varsArray[i++] = value;
        }

        return varsArray;
    }

    @EqualsAndHashCode
    @ToString
    private static class DataCache {
        private final Object value;

        public DataCache(final Object value) {
            this.value = value;
        }

        public Object getValue() {
            return this.value;
        }
    }
}
