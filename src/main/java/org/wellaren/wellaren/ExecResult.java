/*
 * Pairs a function's return value with a valid flag. In exec the flag is false only when the call
 * was skipped because a dependency came back null.
 */
package org.wellaren.wellaren;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.ToString;

@SuppressWarnings({"unused", "unchecked"})
@ToString
public class ExecResult<T> {
    private final T value;
    private final boolean valid;

    ExecResult(Object value, boolean valid) {
        this.value = (T) value;
        this.valid = valid;
    }

    /**
     * 获取结果
     */
    public T get() {
        return value;
    }

    /**
     * 结果是否有效
     */
    public boolean isPresent() {
        return valid;
    }

    /**
     * 获取结果,放入 {@link Optional} 中
     */
    public Optional<T> getOptional() {
        // Looks only at the value, so a valid call that returned null and a skipped call both give
        // an empty Optional.
        return Optional.ofNullable(value);
    }

    /**
     * 如果结果无效,则返回 {@param other}
     */
    public T orElse(T other) {
        // Decides by the valid flag, not by null: a valid null result is returned as it is.
        return valid ? value : other;
    }

    /**
     * 如果结果无效,则使用 {@param other} 执行获取 T
     */
    public T orElseGet(Supplier<T> other) {
        return valid ? value : other.get();
    }

    /**
     * 如果结果无效,则使用 {@param supplier} 执行获取 Exception
     */
    public <X extends Throwable> T orElseThrow(Supplier<X> supplier) throws X {
        if (valid) {
            return value;
        }

        throw supplier.get();
    }
}
