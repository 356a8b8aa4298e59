package org.wellaren.wellaren.util;

import java.util.HashSet;
import java.util.Set;

public class SetUtils {
    /**
     * @return 新的集合，包含 {@code a} 中不在 {@code b} 中的元素
     */
    public static <T> Set<T> sub(Set<T> a, Set<T> b) {
        Set<T> result = new HashSet<>(a);
        result.removeAll(b);
        return result;
    }
}
