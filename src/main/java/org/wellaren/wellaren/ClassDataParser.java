/*
 * Turns the annotated methods of an object's class and its superclasses into named var and
 * function descriptors that a context resolves at run time. parse looks the class up in a static
 * cache and on a miss runs parseClass, which walks from the concrete class up to, but not
 * including, Object and hands each level's declared methods to processMethods. @Var methods go
 * through processVar and @Func methods through processFunc. Both register their name through
 * addName and record their parameters as dependencies in processParameter. The caller always
 * receives a Result whose entries are copies made for its own object.
 */
package org.wellaren.wellaren;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.ToString;
import org.wellaren.wellaren.anno.DefaultValue;
import org.wellaren.wellaren.anno.Depend;
import org.wellaren.wellaren.anno.Func;
import org.wellaren.wellaren.anno.Ignore;
import org.wellaren.wellaren.anno.Nla;
import org.wellaren.wellaren.anno.OrElse;
import org.wellaren.wellaren.anno.Var;
import org.wellaren.wellaren.anno.WhenNull;
import org.wellaren.wellaren.data.BaseData;
import org.wellaren.wellaren.data.IData;
import org.wellaren.wellaren.data.funcdata.FuncData;
import org.wellaren.wellaren.data.funcdata.FuncDataImpl;
import org.wellaren.wellaren.data.vardata.VarData;
import org.wellaren.wellaren.data.vardata.VarDataImpl;
import org.wellaren.wellaren.data.varparam.FuncActionParam;
import org.wellaren.wellaren.data.varparam.VarParamImpl;

@SuppressWarnings({"unchecked", "unused"})
class ClassDataParser {
    // Keyed by class. The stored Result holds descriptors built for whichever instance first
    // triggered the parse, so it serves only as a template that parse copies from.
    private static final Map<Class<?>, Result> mCache = new ConcurrentHashMap<>();

    private final Object mObj;
    // Working maps filled during one parseClass call. addName checks both of them, so a var and a
    // function can never share a name.
    private Map<String, VarData> mVarMap;
    private Map<String, FuncData> mFuncMap;

    ClassDataParser(Object obj) {
        mObj = obj;
    }

    public Result parse() {
        Class<?> cls = mObj.getClass();
        Result result = mCache.get(cls);
        if (result == null) {
            result = parseClass(cls);
            mCache.put(cls, result);
        }
        // A freshly parsed Result is cached and then copied here like a cache hit, so callers
        // never hold the cached maps and can add or replace entries without touching the shared
        // template.
        return new Result(result, mObj);
    }

    private Result parseClass(Class<?> cls) {
        mVarMap = new HashMap<>();
        mFuncMap = new HashMap<>();

        Set<String> methodNameSet = new HashSet<>();
        // Subclasses are visited first, so when a signature is already in methodNameSet the
        // subclass method has won.
        for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            Method[] methods = cls.getDeclaredMethods();
            processMethods(methods, methodNameSet);
        }

        return new Result(mVarMap, mFuncMap);
    }

    private void processMethods(Method[] methods, Set<String> methodNameSet) {
        // The key joins the name and the parameter types, so overloads stay distinct while an
        // inherited method with the same signature is skipped. Bridge methods are skipped as well,
        // but only after their key has been added.
        for (Method method : methods) {
            // 子类覆盖父类的方法则忽略父类的方法
            if (!methodNameSet.add(method.getName() + Arrays.toString(method.getParameterTypes())) || method.isBridge()) {
                continue;
            }

            // 忽略该方法
            if (method.isAnnotationPresent(Ignore.class)) {
                continue;
            }

            Var varAnno = method.getDeclaredAnnotation(Var.class);
            Func funcAnno = method.getDeclaredAnnotation(Func.class);
            // A method may be a var or a function but not both. Methods with neither annotation
            // are passed over.
            if (varAnno != null && funcAnno != null) {
                throw new WellaRenException(method, mObj, Var.class.getSimpleName() + " and " + Func.class.getSimpleName() + " can't exist together");
            }

            if (varAnno != null) {
                processVar(method, varAnno);
            }

            if (funcAnno != null) {
                processFunc(method, funcAnno);
            }
        }
    }

    private void processVar(Method method, Var varAnno) {
        // 方法名
        String name = varAnno.value();
        // An empty annotation value means the name comes from the method: getUserName becomes
        // userName. A method named just get keeps that name, because the length check needs at
        // least one character after the prefix.
        if (name.isEmpty()) {
            name = method.getName();
            // get 开头的方法名去掉 get，首字母小写
            if (name.startsWith("get") && name.length() > 3) {
                name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            }
        }

        // A var's value is the method's return value, so a void method could never supply one.
        if (method.getReturnType() == void.class) {
            throw new WellaRenException(name, method, mObj, "var type cannot be void");
        }

        VarDataImpl varData = new VarDataImpl(name, method, mObj);
        // Checked before the put below, so a repeated name across vars, functions or superclass
        // levels fails the parse instead of replacing the earlier entry.
        addName(varData.getName());
        varData.setCacheAble(varAnno.cache());

        WhenNull whenNullAnno = method.getDeclaredAnnotation(WhenNull.class);
        if (whenNullAnno != null) {
            // @WhenNull 的值不能为空
            if (whenNullAnno.value().isEmpty()) {
                throw new WellaRenException(name, method, mObj, "the value of " + WhenNull.class.getSimpleName() + " cannot be empty");
            }
            varData.setVarWhenNull(whenNullAnno.value());
        }

        processParameter(varData, method, true);

        mVarMap.put(varData.getName(), varData);
    }

    private void processFunc(Method method, Func funcAnno) {
        // 方法名
        String name = funcAnno.value();
        // Unlike var names, function names keep the method name unchanged, with no get prefix
        // stripping, and void is allowed.
        if (name.isEmpty()) {
            name = method.getName();
        }

        FuncDataImpl funcData = new FuncDataImpl(name, method, mObj);
        addName(funcData.getName());

        processParameter(funcData, method, false);

        mFuncMap.put(funcData.getName(), funcData);
    }

    private void processParameter(IData data, Method method, boolean isVar) {
        // 处理参数注解
        Parameter[] parameters = method.getParameters();
        for (Parameter parameter : parameters) {
            // 忽略
            if (parameter.getDeclaredAnnotation(Ignore.class) != null) {
                // For a function, an ignored parameter ends dependency collection: it and every
                // later parameter are left to the caller, whose exec arguments are appended after
                // the resolved dependencies. Vars get no caller arguments, so the annotation is
                // rejected on them.
                if (isVar) {
                    throw new WellaRenException(method, mObj, Ignore.class.getSimpleName() + " is not allow on Var");
                }
                break;
            }

            // A Context parameter is given the context itself through the reserved CONTEXT_VAR,
            // and its other annotations are not read.
            if (Context.class == parameter.getType()) {
                // context 变量
                data.getVars().add(CodeContextImpl.CONTEXT_VAR);
            } else {
                // 获取依赖的变量，如果没有则使用参数名
                String name;
                Depend dependAnno = parameter.getDeclaredAnnotation(Depend.class);
                if (dependAnno != null) {
                    name = dependAnno.value();
                } else {
                    // Without @Depend the reflected parameter name is used. Reflection reports
                    // names like arg0 unless the class file keeps parameter names.
                    name = parameter.getName();
                }

                // 依赖变量名不能为空
                if (name.isEmpty()) {
                    throw new WellaRenException(method, mObj, "var name cannot be empty");
                }

                // For a FuncAction parameter the name is a function name, and the parameter is
                // later filled with a callable wrapper rather than a resolved value.
                if (FuncAction.class == parameter.getType()) {
                    data.getVars().add(new FuncActionParam(name));
                } else {
                    data.getVars().add(new VarParamImpl(name, parameter.getType()));
                }

                // 处理 @OrElse 注解
                OrElse orElseAnno = parameter.getDeclaredAnnotation(OrElse.class);
                if (orElseAnno != null) {
                    // Fallback var names, tried in order when this dependency is null.
                    data.addOrElse(name, orElseAnno.value());
                }

                // 处理 @DefaultValue 注解
                DefaultValue defaultValueAnno = parameter.getDeclaredAnnotation(DefaultValue.class);
                if (defaultValueAnno != null) {
                    // Kept as text and converted to the parameter type only when the dependency
                    // and all its fallbacks are null.
                    data.addDefaultValue(name, defaultValueAnno.value());
                }

                // 处理 @Nla 注解
                Nla nlaAnno = parameter.getDeclaredAnnotation(Nla.class);
                if (nlaAnno != null) {
                    data.addNullableVar(name);
                }

                // 处理 @WhenNull 注解
                WhenNull whenNullAnno = parameter.getDeclaredAnnotation(WhenNull.class);
                if (whenNullAnno != null) {
                    // @WhenNull 的值不能为空
                    if (whenNullAnno.value().isEmpty()) {
                        throw new WellaRenException(name, method, mObj, "the value of " + WhenNull.class.getSimpleName() + " cannot be empty");
                    }
                    // Function run when this dependency is still null after every fallback and is
                    // not marked @Nla.
                    data.addWhenNull(name, whenNullAnno.value());
                }
            }
        }
    }

    // Every call site ignores the return value; what matters is the duplicate check.
    private String addName(String name) {
        if (mVarMap.containsKey(name) || mFuncMap.containsKey(name)) {
            throw new WellaRenException("name of " + name + " already exists");
        }

        return name;
    }


    @ToString
    static class Result {
        private final Map<String, VarData> varMap;
        private final Map<String, FuncData> funcMap;

        public Result(Map<String, VarData> varMap, Map<String, FuncData> funcMap) {
            this.varMap = varMap;
            this.funcMap = funcMap;
        }

        /**
         * Copy constructor used by parse. The maps are new HashMaps and each descriptor is
         * replaced by its copy(obj) result. The casts assume every descriptor is a BaseData.
         */
        public Result(Result result, Object obj) {
            varMap = new HashMap<>(result.getVarMap());
            funcMap = new HashMap<>(result.getFuncMap());
            varMap.replaceAll((k, v) -> (VarData) ((BaseData) v).copy(obj));
            funcMap.replaceAll((k, v) -> (FuncData) ((BaseData) v).copy(obj));
        }

        public Map<String, VarData> getVarMap() {
            return varMap;
        }

        public Map<String, FuncData> getFuncMap() {
            return funcMap;
        }
    }
}
