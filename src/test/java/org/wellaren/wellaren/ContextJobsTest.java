/*
 * Exercises each job of the context through ContextBuilder and the Context it builds, using small
 * classes whose annotated methods become vars (@Var) or funcs (@Func). Most tests build a fresh
 * context from a new object and put base = 10, so Shop.price resolves to 20. The tests then check
 * reads, func calls, caching, updates, disposal, dependency errors, imports and build-time
 * rejections. Unannotated parameters are matched to vars by parameter name, while @Ignore
 * parameters take the extra arguments passed to exec. checkDepend switches the static debug flag
 * in ContextConfig off and sets it back to true in finally, so later tests still see it on.
 */
package org.wellaren.wellaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.wellaren.wellaren.anno.DefaultValue;
import org.wellaren.wellaren.anno.Func;
import org.wellaren.wellaren.anno.Ignore;
import org.wellaren.wellaren.anno.ImportFrom;
import org.wellaren.wellaren.anno.ImportThose;
import org.wellaren.wellaren.anno.Nla;
import org.wellaren.wellaren.anno.OrElse;
import org.wellaren.wellaren.anno.Var;
import org.wellaren.wellaren.anno.WhenNull;

/**
 * One test for each job of shared/jobs.md, through ContextBuilder and the Context that it builds.
 */
class ContextJobsTest {

    /**
     * Counts calls to price and fresh so the cache test can tell a cached read from a recomputed
     * one; factor is the multiplier, 2 unless the int constructor sets another.
     */
    static class Shop {
        final int factor;
        int priceCalls;
        int freshCalls;

        Shop(int factor) {
            this.factor = factor;
        }

        Shop() {
            this(2);
        }

        /**
         * Depends on the var base, which each test supplies with put, so base 10 gives 10 * 2 =
         * 20.
         */
        @Var
        public Integer price(int base) {
            priceCalls++;
            return base * factor;
        }

        /**
         * Never cached, so successive reads return 1, 2, 3 and so on as freshCalls grows.
         */
        @Var(cache = false)
        public Integer fresh() {
            return ++freshCalls;
        }

        /**
         * Registered as greeting rather than getGreeting, which greet's parameter relies on.
         */
        @Var
        public String getGreeting() {
            return "hi";
        }

        /**
         * Returns null so that useNothing yields an absent ExecResult.
         */
        @Var
        public String nothing() {
            return null;
        }

        /**
         * price comes from the context and count from exec's extra arguments: exec("total",
         * Integer.class, 3) gives 20 * 3 = 60.
         */
        @Func
        public int total(int price, @Ignore int count) {
            return price * count;
        }

        @Func
        public String greet(String greeting) {
            return greeting + "!";
        }

        @Func
        public String useNothing(String nothing) {
            return nothing;
        }
    }

    @Test
    void buildContext() {
        ContextBuilder builder = ContextBuilder.of(new Shop()).put("base", 10);
        Context context = builder.build();

        assertEquals(20, context.get("price", Integer.class));
        // A builder builds only once; a second build throws IllegalStateException.
        assertThrows(IllegalStateException.class, builder::build);
    }

    @Test
    void readVar() {
        Context context = ContextBuilder.of(new Shop()).put("base", 10).build();

        assertEquals(20, context.get("price", Integer.class));
        // An unknown var reads as null instead of throwing, and hasVar and hasFunc keep vars and
        // funcs apart.
        assertNull(context.get("unknown", Object.class));
        assertTrue(context.hasVar("price"));
        assertFalse(context.hasVar("total"));
        assertTrue(context.hasFunc("total"));
        assertFalse(context.hasFunc("price"));
    }

    @Test
    void getterVarIsNamedWithoutGet() {
        Context context = ContextBuilder.of(new Shop()).put("base", 10).build();

        assertEquals("hi!", context.exec("greet", String.class).get());
    }

    @Test
    void runFunc() {
        Context context = ContextBuilder.of(new Shop()).put("base", 10).build();

        ExecResult<Integer> total = context.exec("total", Integer.class, 3);
        assertTrue(total.isPresent());
        assertEquals(60, total.get());
        assertTrue(context.execVoid("greet").isPresent());

        // useNothing returns null, so the result is absent: get gives null and the orElse variants
        // supply the fallback.
        ExecResult<String> absent = context.exec("useNothing", String.class);
        assertFalse(absent.isPresent());
        assertNull(absent.get());
        assertEquals("else", absent.orElse("else"));
        assertEquals("get", absent.orElseGet(() -> "get"));
        assertThrows(IllegalStateException.class, () -> absent.orElseThrow(IllegalStateException::new));

        // Unlike get, exec on an unknown name throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> context.exec("unknown", Object.class));
    }

    static class Rules {
        final List<String> events = new ArrayList<>();

        @Var
        public String none() {
            return null;
        }

        @Var
        public String one() {
            return "one";
        }

        @Var
        @WhenNull("onNull")
        public String empty() {
            return null;
        }

        /**
         * Tries the named vars in order: none yields null, so one's value "one" is used.
         */
        @Func
        public String orElse(@OrElse({"none", "one"}) String missing) {
            return missing;
        }

        /**
         * No var named seven exists, so the string "7" is converted to the int 7.
         */
        @Func
        public int defaultValue(@DefaultValue("7") int seven) {
            return seven;
        }

        @Func
        public String nullable(@Nla String none) {
            return "got " + none;
        }

        /**
         * When none is null, the func onNull runs in its place and whenNull's result is absent.
         */
        @Func
        public String whenNull(@WhenNull("onNull") String none) {
            return none;
        }

        @Func
        public void onNull() {
            events.add("onNull");
        }

        /**
         * A Context parameter receives the context that runs the func.
         */
        @Func
        public Context self(Context context) {
            return context;
        }

        /**
         * The FuncAction is bound to the func named by the parameter, orElse, so both get and
         * exec().get() run it, giving "one/one".
         */
        @Func
        public String action(FuncAction<String> orElse) {
            return orElse.get() + "/" + orElse.exec().get();
        }
    }

    @Test
    void parameterRules() {
        Rules rules = new Rules();
        Context context = ContextBuilder.of(rules).build();

        assertEquals("one", context.exec("orElse", String.class).get());
        assertEquals(7, context.exec("defaultValue", Integer.class).get());
        assertEquals("got null", context.exec("nullable", String.class).get());

        assertFalse(context.exec("whenNull", String.class).isPresent());
        // One event after whenNull; reading the var empty fires onNull again, hence two events and
        // a null read.
        assertEquals(List.of("onNull"), rules.events);
        assertNull(context.get("empty", String.class));
        assertEquals(List.of("onNull", "onNull"), rules.events);

        assertSame(context, context.exec("self", Context.class).get());
        assertEquals("one/one", context.exec("action", String.class).get());
    }

    @Test
    void cache() {
        Shop shop = new Shop();
        Context context = ContextBuilder.of(shop).put("base", 10).build();

        // The second read of price comes from the cache, so price runs once.
        context.get("price", Integer.class);
        context.get("price", Integer.class);
        assertEquals(1, shop.priceCalls);
        assertEquals(1, context.get("fresh", Integer.class));
        assertEquals(2, context.get("fresh", Integer.class));
        // clearCache drops the cached price, so the next read runs price again and the count
        // reaches 2.
        context.clearCache();
        context.get("price", Integer.class);
        assertEquals(2, shop.priceCalls);

        Shop uncached = new Shop();
        // With the cache disabled, every read runs price again.
        Context noCache = ContextBuilder.of(uncached).put("base", 10).disableCache().build();
        noCache.get("price", Integer.class);
        noCache.get("price", Integer.class);
        assertEquals(2, uncached.priceCalls);
    }

    @Test
    void update() {
        Context context = ContextBuilder.of(new Shop()).put("base", 10).build();

        assertEquals(20, context.get("price", Integer.class));
        // update replaces price's value, so total becomes 5 * 3 = 15 instead of 60; updating an
        // unknown name throws.
        context.update("price", 5);
        assertEquals(15, context.exec("total", Integer.class, 3).get());
        assertThrows(IllegalArgumentException.class, () -> context.update("unknown", 1));
    }

    @Test
    void dispose() {
        Context context = ContextBuilder.of(new Shop()).put("base", 10).build();

        // dispose empties the context of vars and funcs, and a second dispose throws.
        context.dispose();
        assertFalse(context.hasVar("price"));
        assertFalse(context.hasFunc("total"));
        assertThrows(IllegalStateException.class, context::dispose);
    }

    /**
     * No var named absent exists, so f's dependency cannot be met.
     */
    static class Missing {
        @Func
        public int f(int absent) {
            return absent;
        }
    }

    /**
     * a and b depend on each other, forming a cycle.
     */
    static class Cyclic {
        @Var
        public int a(int b) {
            return b;
        }

        @Var
        public int b(int a) {
            return a;
        }
    }

    @Test
    void checkDepend() {
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> ContextBuilder.of(new Missing()).build().exec("f", Integer.class));
        // The message of a missing dependency names it.
        assertTrue(missing.getMessage().contains("absent"));

        WellaRenException cyclic = assertThrows(WellaRenException.class,
                () -> ContextBuilder.of(new Cyclic()).build().get("a", Integer.class));
        // The cycle message lists the path from the var read back to itself.
        assertEquals("find cyclic depend: a->b->a", cyclic.getMessage());

        // With debug off, a missing dependency gives an absent result instead of an exception.
        ContextConfig.setDebug(false);
        try {
            assertFalse(ContextBuilder.of(new Missing()).build().exec("f", Integer.class).isPresent());
        } finally {
            ContextConfig.setDebug(true);
        }
    }

    /**
     * Import source: y needs x and z, so an importer's own x changes y.
     */
    static class Source {
        @Var
        public int x() {
            return 1;
        }

        @Var
        public int y(int x, int z) {
            return x + z;
        }

        @Var
        public int z() {
            return 100;
        }

        @Var
        public Object source() {
            return this;
        }

        @Func
        public int twice(int x) {
            return 2 * x;
        }
    }

    /**
     * Everything from Source is imported, but Importer's own x of 5 is used by y: 5 + 100 = 105.
     */
    @ImportFrom(Source.class)
    @ImportThose(value = Source.class, data = {"x"})
    static class Importer {
        @Var
        public int x() {
            return 5;
        }

        @Func
        public int show(int y) {
            return y;
        }
    }

    /**
     * Only z is picked, so x stays absent.
     */
    @ImportThose(value = Source.class, data = {"z"})
    static class Those {
    }

    @Test
    void imports() {
        Context context = ContextBuilder.of(new Importer()).build();

        assertTrue(context.hasVar("y"));
        assertTrue(context.hasVar("z"));
        assertEquals(105, context.exec("show", Integer.class).get());

        Context those = ContextBuilder.of(new Those()).build();
        assertEquals(100, those.get("z", Integer.class));
        assertFalse(those.hasVar("x"));
    }

    static class Both {
        @Var
        @Func
        public int both() {
            return 1;
        }
    }

    static class VoidVar {
        @Var
        public void nothing() {
        }
    }

    static class SameName {
        @Var("n")
        public int a() {
            return 1;
        }

        @Func("n")
        public int b() {
            return 2;
        }
    }

    static class IgnoreOnVar {
        @Var
        public int a(@Ignore int b) {
            return b;
        }
    }

    static class EmptyWhenNull {
        @Var
        @WhenNull("")
        public String a() {
            return null;
        }
    }

    static class Parent {
        @Var
        public int n() {
            return 1;
        }

        @Var
        public int hidden() {
            return 1;
        }
    }

    static class Child extends Parent {
        @Override
        @Var
        public int n() {
            return 2;
        }

        @Override
        @Ignore
        public int hidden() {
            return 2;
        }
    }

    @Test
    void buildErrors() {
        for (Object obj : new Object[]{new Both(), new VoidVar(), new SameName(), new IgnoreOnVar(), new EmptyWhenNull()}) {
            assertThrows(WellaRenException.class, () -> ContextBuilder.of(obj).build(), obj.getClass().getSimpleName());
        }

        // An overriding @Var gives 2, while an overriding @Ignore removes hidden from the vars.
        Context context = ContextBuilder.of(new Child()).build();
        assertEquals(2, context.get("n", Integer.class));
        assertFalse(context.hasVar("hidden"));
    }

    static class Counter {
        final int n;

        Counter(int n) {
            this.n = n;
        }

        @Var
        public int n() {
            return n;
        }

        @Func
        public int plus(int n, @Ignore int m) {
            return this.n + m;
        }
    }

    /**
     * Each context reads its own object: c1's plus gives 1 + 10 = 11.
     */
    @Test
    void contextsOfOneClassAnswerFromTheirOwnObject() {
        Context c1 = ContextBuilder.of(new Counter(1)).build();
        Context c2 = ContextBuilder.of(new Counter(2)).build();

        assertEquals(1, c1.get("n", Integer.class));
        assertEquals(2, c2.get("n", Integer.class));
        assertEquals(11, c1.exec("plus", Integer.class, 10).get());
    }
}
