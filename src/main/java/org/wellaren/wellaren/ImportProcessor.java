/*
 * Copies variables and functions from the contexts of other annotated classes into a target
 * class's variable and function maps. The constructor turns the class's import annotations into
 * ImportItems, each holding the built context of a source class, a name set and two mode flags.
 * process() then walks the items from last to first, and for each item it repeats import rounds
 * until a round brings in no new dependencies. Names already present in the target maps are never
 * replaced, because every insertion goes through putIfAbsent.
 */
package org.wellaren.wellaren;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.ToString;
import org.wellaren.wellaren.anno.ForceImportFrom;
import org.wellaren.wellaren.anno.ForceImportFroms;
import org.wellaren.wellaren.anno.ImportFrom;
import org.wellaren.wellaren.anno.ImportFroms;
import org.wellaren.wellaren.anno.ImportThose;
import org.wellaren.wellaren.anno.ImportThoses;
import org.wellaren.wellaren.data.IData;
import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.varparam.FuncActionParam;
import org.wellaren.wellaren.data.varparam.VarParam;
import org.wellaren.wellaren.data.varparam.VarParamImpl;
import org.wellaren.wellaren.util.SetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ImportProcessor {

    private static final Logger log = LoggerFactory.getLogger(ImportProcessor.class);

    /**
     * One built context per imported class for SINGLETON imports, shared across every
     * ImportProcessor and thread; entries are never removed.
     */
    private static final Map<Class<?>, CodeContext> mImportCache = new ConcurrentHashMap<>();

    /**
     * Target maps, filled in place by process(); they must be mutable, and keys already in them
     * win over imported entries with the same name.
     */
    private final Map<String, VarData> mVarMap;
    private final Map<String, FuncData> mFuncMap;
    private final List<ImportItem> mImportItems;

    /**
     * cls is the class whose import annotations are read; the items and their contexts are built
     * here, so a source class that cannot be instantiated fails construction rather than
     * process().
     */
    ImportProcessor(Map<String, VarData> varMap, Map<String, FuncData> funcMap, Class<?> cls) {
        this.mVarMap = Objects.requireNonNull(varMap);
        this.mFuncMap = Objects.requireNonNull(funcMap);

        mImportItems = getImportItems(cls);
    }

    /**
     * Maps each import annotation to an ImportItem in the order getAnnotations returns them;
     * repeated annotations arrive wrapped in their container type, so the plural branches unpack
     * them. Any other annotation is ignored, and a class with no annotations yields an immutable
     * empty list.
     */
    private List<ImportItem> getImportItems(Class<?> cls) {
        Annotation[] annos = cls.getAnnotations();
        if (annos.length == 0) {
            return Collections.emptyList();
        }

        List<ImportItem> list = new LinkedList<>();
        for (Annotation anno : annos) {
            if (ImportFrom.class == anno.annotationType()) {
                list.add(importFrom(anno));
            } else if (ImportThose.class == anno.annotationType()) {
                list.add(importThose(anno));
            } else if (ForceImportFrom.class == anno.annotationType()) {
                list.add(forceImportFrom(anno));
            } else if (ImportFroms.class == anno.annotationType()) {
                list.addAll(Arrays.stream(((ImportFroms) anno).value()).map(this::importFrom).collect(Collectors.toList()));
            } else if (ImportThoses.class == anno.annotationType()) {
                list.addAll(Arrays.stream(((ImportThoses) anno).value()).map(this::importThose).collect(Collectors.toList()));
            } else if (ForceImportFroms.class == anno.annotationType()) {
                list.addAll(Arrays.stream(((ForceImportFroms) anno).value()).map(this::forceImportFrom).collect(Collectors.toList()));
            }
        }

        return list;
    }

    /**
     * A dependency import: excludeType is true, so any name except those in exclude may be pulled
     * in, but only when something in the target needs it.
     */
    private ImportItem importFrom(Annotation anno) {
        ImportFrom importFrom = (ImportFrom) anno;
        return new ImportItem(importFrom.value(), false, importFrom.exclude(), true, importFrom.importType());
    }

    /**
     * A forced import of exactly the names in data (excludeType false), whether or not anything
     * depends on them.
     */
    private ImportItem importThose(Annotation anno) {
        ImportThose importThose = (ImportThose) anno;
        return new ImportItem(importThose.value(), true, importThose.data(), false, importThose.importType());
    }

    /**
     * A forced import of everything in the source context except the excluded names.
     */
    private ImportItem forceImportFrom(Annotation anno) {
        ForceImportFrom forceImportFrom = (ForceImportFrom) anno;
        return new ImportItem(forceImportFrom.value(), true, forceImportFrom.exclude(), true, forceImportFrom.importType());
    }

    /**
     * Needs a no-argument constructor, which may be private since it is made accessible; any
     * reflective failure is rethrown as WellaRenException naming the class.
     */
    private static Object getInstance(Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new WellaRenException("new class of " + cls + " fail", e);
        }
    }

    /**
     * Going from the last item to the first means that when two items offer the same name, the
     * later annotation's entry is inserted first and putIfAbsent keeps it.
     */
    void process() {
        ListIterator<ImportItem> it = mImportItems.listIterator(mImportItems.size());
        while (it.hasPrevious()) {
            ImportItem item = it.previous();
            // Recomputed per item so each item sees the dependencies of everything earlier items
            // added; for example, a function imported by the last item can have its variables
            // supplied by the first.
            Set<VarParam> varParams = getVarParamsByVarMap(mVarMap.values());
            varParams.addAll(getVarParamsByVarMap(mFuncMap.values()));

            // Each round returns only the dependencies of entries it newly inserted, and a
            // non-empty result needs a new key from a finite source map, so the loop ends. In
            // force mode the second round re-inserts nothing and returns empty.
            do {
                varParams = importData(item, varParams);
            } while (!varParams.isEmpty());
        }

    }

    /**
     * Returns the parameters needed by entries added in this round that were not already in
     * varParams; the source maps come from the item's context.
     */
    private Set<VarParam> importData(ImportItem item, Set<VarParam> varParams) {
        Set<VarParam> newVarParams = new HashSet<>();

        Map<String, VarData> varMap = item.getContext().getVarMap();
        Map<String, FuncData> funcMap = item.getContext().getFuncMap();

        if (item.isForce()) {
            forceImport(item, varParams, newVarParams, varMap, funcMap);
        } else {
            dependImport(item, varParams, newVarParams, varMap, funcMap);
        }

        return newVarParams;
    }

    /**
     * Ignores which parameters are needed: with excludeType it copies every variable and function
     * whose name is not listed, otherwise only the listed names, preferring a variable when a name
     * exists in both source maps.
     */
    private void forceImport(ImportItem importItem, Set<VarParam> varParams, Set<VarParam> newVarParams,
                             Map<String, VarData> importVarMap, Map<String, FuncData> importFuncMap) {
        if (importItem.isExcludeType()) {
            importVarMap.forEach((k, v) -> {
                if (!importItem.getNameSet().contains(k)) {
                    add2VarMap(varParams, newVarParams, k, v);
                }
            });

            importFuncMap.forEach((k, v) -> {
                if (!importItem.getNameSet().contains(k)) {
                    add2FuncMap(varParams, newVarParams, k, v);
                }
            });
        } else {
            importItem.getNameSet().forEach(name -> {
                VarData varData = importVarMap.get(name);
                if (varData != null) {
                    add2VarMap(varParams, newVarParams, name, varData);
                } else {
                    FuncData funcData = importFuncMap.get(name);
                    if (funcData != null) {
                        add2FuncMap(varParams, newVarParams, name, funcData);
                    }
                }
            });
        }
    }

    /**
     * For each needed parameter, the name must pass the item's filter: excluded names are skipped
     * in exclude mode, and otherwise only listed names pass, so an empty list with excludeType
     * false imports nothing.
     */
    private void dependImport(ImportItem importItem, Set<VarParam> varParams, Set<VarParam> newVarParams,
                              Map<String, VarData> importVarMap, Map<String, FuncData> importFuncMap) {
        varParams.forEach(param -> {
            String name = param.getName();

            if (importItem.isExcludeType()) {
                if (importItem.getNameSet().contains(name)) {
                    return;
                }
            } else if (!importItem.getNameSet().contains(name)) {
                return;
            }

            // Exact class matches decide the lookup: FuncActionParam is resolved from functions
            // and VarParamImpl from variables; a subclass of either, or any other VarParam, throws
            // IllegalArgumentException.
            if (param.getClass() == FuncActionParam.class) {
                // A name already defined in the target is left alone, and a name missing from the
                // source is skipped silently.
                if (!mFuncMap.containsKey(name)) {
                    FuncData funcData = importFuncMap.get(name);
                    if (funcData != null) {
                        add2FuncMap(varParams, newVarParams, name, funcData);
                    }
                }
            } else if (param.getClass() == VarParamImpl.class) {
                if (!mVarMap.containsKey(name)) {
                    VarData varData = importVarMap.get(name);
                    if (varData != null) {
                        add2VarMap(varParams, newVarParams, name, varData);
                    }
                }
            } else {
                throw new IllegalArgumentException("unknown type of " + param.getClass());
            }
        });
    }

    /**
     * If the name was already present, the existing entry stays and none of the new entry's
     * dependencies are reported; otherwise the new entry's parameters, minus those already being
     * resolved this round, are added.
     */
    private void add2VarMap(Set<VarParam> varParams, Set<VarParam> newVarParams, String k, VarData v) {
        if (mVarMap.putIfAbsent(k, v) != null) {
            return;
        }
        newVarParams.addAll(SetUtils.sub(getVarParamsByVarData(v), varParams));
    }

    private void add2FuncMap(Set<VarParam> varParams, Set<VarParam> newVarParams, String k, FuncData v) {
        if (mFuncMap.putIfAbsent(k, v) != null) {
            return;
        }
        newVarParams.addAll(SetUtils.sub(getVarParamsByVarData(v), varParams));
    }

    /**
     * Flattens the parameters of every entry into one set, so a parameter used by several entries
     * appears once.
     */
    private <T extends IData> Set<VarParam> getVarParamsByVarMap(Collection<T> dataList) {
        return dataList.stream().map(IData::getVars).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * Returns a mutable copy, or an immutable empty set when there are no parameters.
     */
    private Set<VarParam> getVarParamsByVarData(IData data) {
        if (data.getVars().isEmpty()) {
            return Collections.emptySet();
        }

        return new HashSet<>(data.getVars());
    }

    @Getter
    @ToString
    static class ImportItem {
        /**
         * Context of the source class whose maps entries are copied from.
         */
        private final CodeContext context;
        private final boolean force;
        /**
         * Names to exclude when excludeType is true, or to include when it is false; immutable and
         * empty when no names were given.
         */
        private final Set<String> nameSet;
        private final boolean excludeType;

        public ImportItem(Class<?> importCls, boolean force, String[] names, boolean excludeType, ImportType importType) {
            this.context = getImportContext(importCls, importType);
            this.force = force;
            this.nameSet = names.length == 0 ? Collections.emptySet() : new HashSet<>(Arrays.asList(names));
            this.excludeType = excludeType;
        }

        /**
         * PROTOTYPE builds a new instance and context on every call. SINGLETON checks the shared
         * cache first; if two threads build at once, putIfAbsent keeps the first stored context,
         * both threads return that one, and the other build is discarded.
         */
        private CodeContext getImportContext(Class<?> importCls, ImportType importType) {
            switch (importType) {
                case PROTOTYPE:
                    return (CodeContext) ContextBuilder.of(getInstance(importCls)).build();
                case SINGLETON:
                    CodeContext context = mImportCache.get(importCls);
                    if (context == null) {
                        context = (CodeContext) ContextBuilder.of(getInstance(importCls)).build();
                        CodeContext cached = mImportCache.putIfAbsent(importCls, context);
                        if (cached != null) {
                            context = cached;
                        }
                    }
                    return context;
                default:
                    // Not reached by the two current constants; a constant added to ImportType
                    // without a case here throws at this point.
                    throw new UnsupportedOperationException();
            }
        }
    }
}
