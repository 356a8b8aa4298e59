/*
 * Collects a target object and named constants. build parses the object's annotated methods, lays
 * the constants over the parsed vars, runs ImportProcessor on the same maps and hands them to a
 * new CodeContextImpl. A builder can be built only once: build sets isBuild first, so a second
 * call throws.
 */
package org.wellaren.wellaren;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.vardata.ConstantData;
import org.wellaren.wellaren.data.vardata.VarData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>构建 {@link Context}</h1>
 * <p>
 * {@link ContextConfig#isDebug()} 控制是否启用检查循环依赖、无效的依赖功能(默认:{@code true})
 * <p>
 * {@code DEBUG == true}: {@link CyclicDependChecker}、{@link FindDependChecker} 的检查时机:{@link Context#checkDepend()}
 */
public class ContextBuilder {
    private static final Logger log = LoggerFactory.getLogger(ContextBuilder.class);
    private final Object mObj;
    private final Map<String, VarData> mConstantMap = new HashMap<>(8);
    private Map<String, VarData> mVarMap;
    private Map<String, FuncData> mFuncMap;
    private boolean isBuild;
    private boolean cacheEnable = true;

    public static ContextBuilder of(Object o) {
        return new ContextBuilder(o);
    }

    private ContextBuilder(Object o) {
        mObj = Objects.requireNonNull(o);
    }

    /**
     * 放置常量
     *
     * @param name  变量名
     * @param value 变量值
     * @return this
     */
    public ContextBuilder put(String name, Object value) {
        // A later put with the same name replaces the earlier one. Constants are merged only at
        // build time.
        mConstantMap.put(name, new ConstantData(name, Objects.requireNonNull(value)));
        return this;
    }

    /**
     * 禁用缓存
     *
     * @return this
     */
    public ContextBuilder disableCache() {
        this.cacheEnable = false;
        return this;
    }

    /**
     * 构建 {@link Context}
     *
     * @return {@link CodeContext}
     */
    public Context build() {
        if (isBuild) {
            throw new IllegalStateException("the Builder already build");
        }

        isBuild = true;

        init();
        imports();

        // The context takes these maps as they are, without copying them.
        return new CodeContextImpl(mVarMap, mFuncMap, cacheEnable);
    }

    private void imports() {
        new ImportProcessor(mVarMap, mFuncMap, mObj.getClass()).process();
    }

    private void init() {
        ClassDataParser.Result result = new ClassDataParser(mObj).parse();

        // The putAll below lets a constant replace a parsed var of the same name. These maps are
        // parse's own copies, so the class cache is not affected.
        mVarMap = result.getVarMap();
        mFuncMap = result.getFuncMap();

        // 加入常量
        mVarMap.putAll(mConstantMap);
        mConstantMap.clear();
    }
}
