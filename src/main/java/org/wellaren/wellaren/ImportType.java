/*
 * Chooses how an import obtains its source context: one cached per class, or a new instance each
 * time.
 */
package org.wellaren.wellaren;

public enum ImportType {
    /**
     * 类的单例，可以复用之前加载的缓存
     */
    SINGLETON,
    /**
     * 生成原型的新对象，每次加载都会在重新加载一次类中的数据，主要不要和循环导入一起使用
     */
    PROTOTYPE
}
