/*
 * Gathers a required object, named constants and an optional parent context, then turns them into
 * one CodeContextImpl.
 */
package org.wellaren.wellaren;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CodeContextBuilder {

    private final Object mObj;

    private Map<String, Object> mConstantMap = new HashMap<>();
    private CodeContext mParent;

    /**
     * Set by the first build, so any later build call throws instead of creating a second context.
     */
    private boolean isBuild;

    public static CodeContextBuilder of(Object o) {
        return new CodeContextBuilder(o);
    }

    private CodeContextBuilder(Object o) {
        mObj = Objects.requireNonNull(o);
    }

    public CodeContextBuilder put(String name, Object value) {
        // A null name or value throws NullPointerException, and a repeated name replaces the
        // earlier value.
        mConstantMap.put(Objects.requireNonNull(name), Objects.requireNonNull(value));

        return this;
    }

    public CodeContextBuilder parent(CodeContext parent) {
        mParent = parent;
        return this;
    }

    public CodeContextImpl build() {
        if (isBuild) {
            throw new IllegalStateException("the Builder already build");
        }

        isBuild = true;
        return new CodeContextImpl(mObj, mConstantMap, mParent);
    }


}
