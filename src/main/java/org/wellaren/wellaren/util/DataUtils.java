/*
 * Copies a VarData with its cache cleared, or returns the same object when no copy is needed.
 */
package org.wellaren.wellaren.util;

import org.wellaren.wellaren.data.vardata.ConstantData;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.vardata.VarDataImpl;

public class DataUtils {
    public static VarData cloneVarData(VarData varData) {
        // This is an exact class match, so ConstantData subclasses fall through.
        if (varData.getClass() == ConstantData.class || !varData.isCacheAble()){
            return varData;
        }
        if (varData.getClass() == VarDataImpl.class){
            VarDataImpl cloneData = (VarDataImpl)((VarDataImpl) varData).clone();
            // Both are reset so the clone holds no cached value from the source.
            cloneData.setCache(null);
            cloneData.setHasCache(false);
            return cloneData;
        }else{
            throw new IllegalArgumentException("unknown type of " + varData.getClass());
        }
    }
}
