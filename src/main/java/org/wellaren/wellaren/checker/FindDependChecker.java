/*
 * Verifies that every dependency named by variable and function data can be resolved, and throws
 * IllegalStateException at the first gap. For each data object it checks, in turn, its parameters,
 * its OrElse alternatives and its WhenNull functions against the maps given to check. Names equal
 * to CodeContextImpl.CONTEXT_VAR_NAME are exempt.
 */
package org.wellaren.wellaren.checker;

import java.util.Arrays;
import java.util.Map;

import org.wellaren.wellaren.CodeContextImpl;
import org.wellaren.wellaren.anno.OrElse;
import org.wellaren.wellaren.anno.WhenNull;
import org.wellaren.wellaren.data.IData;
import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.varparam.FuncActionParam;
import org.wellaren.wellaren.data.varparam.VarParam;

public class FindDependChecker {

    private final Map<String, VarData> mVarMap;
    private final Map<String, FuncData> mFuncMap;

    public static void check(Map<String, VarData> varMap, Map<String, FuncData> funcMap) {
        new FindDependChecker(varMap, funcMap).checkAction();
    }

    private FindDependChecker(Map<String, VarData> varMap, Map<String, FuncData> funcMap) {
        mVarMap = varMap;
        mFuncMap = funcMap;
    }

    private void checkAction() {
        mVarMap.values().forEach(this::checkDataDepend);
        mFuncMap.values().forEach(this::checkDataDepend);
    }

    private void checkDataDepend(IData data) {
        // check vars
        checkVar(data);
        // check default vars
        checkDefaultVar(data);
        // check on null vars
        checkWhenNull(data);
    }

    /**
     * A parameter passes at the first rule it meets. It may be the context variable, a known
     * variable, or a FuncActionParam naming a known function. It may have an OrElse alternative
     * that is a known variable, a default value, or be nullable. Otherwise it throws. Example:
     * parameter user is missing, but its OrElse lists u1 and u2 and only u2 exists, so it passes.
     */
    private void checkVar(IData data) {
        for (VarParam var : data.getVars()) {
            if (CodeContextImpl.CONTEXT_VAR_NAME.equals(var.getName())) {
                continue;
            }
            // exists data
            if (mVarMap.containsKey(var.getName())) {
                continue;
            }
            // Compares the exact class, so a subclass of FuncActionParam falls through to the
            // variable rules below.
            if (var.getClass() == FuncActionParam.class) {
                if (!mFuncMap.containsKey(var.getName())) {
                    throw new IllegalStateException(
                            "parameter of " + var.getName() + " on " + data.getName() + " is not found");
                }
                continue;
            }
            // or else data
            String[] orElse = data.getOrElse(var.getName());
            if (orElse != null) {
                boolean isContains = false;
                for (String item : orElse) {
                    if (mVarMap.containsKey(item)) {
                        isContains = true;
                        break;
                    }
                }
                if (isContains) {
                    continue;
                }
            }
            // default data
            if (data.getDefaultValue(var.getName()) != null) {
                continue;
            }
            // nullable var
            if (data.isNullableVar(var.getName())) {
                continue;
            }
            throw new IllegalStateException(
                    "parameter of " + var.getName() + " on " + data.getName() + " is not found");
        }
    }

    /**
     * For an OrElse chain with no known alternative, the chain's key must have a default value or
     * be nullable. Otherwise the error names the first alternative that is not the context
     * variable, and a chain made only of context-variable names never throws.
     */
    private void checkDefaultVar(IData data) {
        for (Map.Entry<String, String[]> entry : data.getOrElseMap().entrySet()) {
            // one defined alternative is enough for the chain
            if (Arrays.stream(entry.getValue()).anyMatch(mVarMap::containsKey)) {
                continue;
            }
            for (String item : entry.getValue()) {
                if (!CodeContextImpl.CONTEXT_VAR_NAME.equals(item)
                        && data.getDefaultValue(entry.getKey()) == null
                        && !data.isNullableVar(entry.getKey())) {
                    throw new IllegalStateException(OrElse.class.getSimpleName()
                            + " of " + item
                            + " on " + data.getName() + " is not found");
                }
            }
        }
    }

    /**
     * Each WhenNull target must be a name in the function map; a variable of that name does not
     * count.
     */
    private void checkWhenNull(IData data) {
        for (Map.Entry<String, String> entry : data.getWhenNullMap().entrySet()) {
            if (!mFuncMap.containsKey(entry.getValue())) {
                throw new IllegalStateException(WhenNull.class.getSimpleName()
                        + " of " + entry.getValue()
                        + " on " + data.getName() + " is not found");
            }
        }
    }

}
