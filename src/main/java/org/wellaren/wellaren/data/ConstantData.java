/*
 * Wraps a fixed named value as variable data: invoking it ignores the arguments and returns the
 * value, which also serves as its cache, and it lists no parameters.
 */
package org.wellaren.wellaren.data;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import org.wellaren.wellaren.data.varparam.VarParam;

import java.util.Collections;
import java.util.List;

@AllArgsConstructor
@Getter
@ToString
public class ConstantData implements IVarData {
    private final String name;
    private final Object value;

    @Override
    public Object getObj() {
        // No backing object is kept, so setObj discards its argument and this always returns null.
        return null;
    }

    @Override
    public void setObj(Object obj) {
    }

    @Override
    public Object invoke(Object[] args) {
        return value;
    }

    @Override
    public List<VarParam> getVars() {
        return Collections.emptyList();
    }

    @Override
    public Object getCache() {
        return value;
    }
}
