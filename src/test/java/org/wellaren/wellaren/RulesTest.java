/*
 * Checks the import annotations, the import types and the dependency checks, with
 * ContextJobsTest.Source as the class being imported from. importRules covers forced imports with
 * exclusions, ImportFrom exclusions filled by put, and repeated ImportThose. importTypes compares
 * vars read from two separately built contexts. dependChecks expects checkDepend to throw
 * IllegalStateException with the missing name in its message, and checks how OrElse chains and
 * defaults resolve.
 */
package org.wellaren.wellaren;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.wellaren.wellaren.anno.DefaultValue;
import org.wellaren.wellaren.anno.ForceImportFrom;
import org.wellaren.wellaren.anno.Func;
import org.wellaren.wellaren.anno.ImportFrom;
import org.wellaren.wellaren.anno.ImportThose;
import org.wellaren.wellaren.anno.OrElse;
import org.wellaren.wellaren.anno.Var;
import org.wellaren.wellaren.anno.WhenNull;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest {

    // B has y(x, z) beside x() and z(), and this class needs x: the import must end
    @ForceImportFrom(value = ContextJobsTest.Source.class, exclude = {"z"})
    static class Forced {
        @Func
        public int f(int x) {
            return x;
        }
    }

    @ImportFrom(value = ContextJobsTest.Source.class, exclude = {"x"})
    static class Excluding {
        // x is excluded from the import, so it comes from put("x", 21), and the imported twice
        // gives 2 * 21 = 42.
        @Func
        public int g(int x, FuncAction<Integer> twice) {
            return twice.get();
        }
    }

    /**
     * ImportThose may repeat, and each occurrence adds its own names.
     */
    @ImportThose(value = ContextJobsTest.Source.class, data = {"x"})
    @ImportThose(value = ContextJobsTest.Source.class, data = {"z"})
    static class Repeated {
    }

    @Test
    void importRules() {
        // The build must finish within five seconds; after it, y and twice are imported while the
        // excluded z is not.
        Context forced = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ContextBuilder.of(new Forced()).build());
        assertTrue(forced.hasVar("y"));
        assertTrue(forced.hasFunc("twice"));
        assertFalse(forced.hasVar("z"));

        Context excluding = ContextBuilder.of(new Excluding()).put("x", 21).build();
        assertTrue(excluding.hasFunc("twice"));
        assertEquals(42, excluding.exec("g", Integer.class).get());

        Context repeated = ContextBuilder.of(new Repeated()).build();
        assertTrue(repeated.hasVar("x"));
        assertTrue(repeated.hasVar("z"));
    }

    /**
     * By default, contexts built separately share one Source object, so source reads the same
     * instance.
     */
    @ImportThose(value = ContextJobsTest.Source.class, data = {"source"})
    static class Singleton {
    }

    /**
     * PROTOTYPE gives each context its own Source object.
     */
    @ImportThose(value = ContextJobsTest.Source.class, data = {"source"}, importType = ImportType.PROTOTYPE)
    static class Prototype {
    }

    @Test
    void importTypes() {
        assertSame(ContextBuilder.of(new Singleton()).build().get("source", Object.class),
                ContextBuilder.of(new Singleton()).build().get("source", Object.class));
        assertNotSame(ContextBuilder.of(new Prototype()).build().get("source", Object.class),
                ContextBuilder.of(new Prototype()).build().get("source", Object.class));
    }

    /**
     * The FuncAction names a func that does not exist.
     */
    static class NoFunc {
        @Func
        public int f(FuncAction<Integer> absent) {
            return 0;
        }
    }

    /**
     * The only alternative, absent, is missing; this fails even though a var named n exists.
     */
    static class OrElseMissing {
        @Var
        public Integer n() {
            return 1;
        }

        @Func
        public int f(@OrElse({"absent"}) int n) {
            return n;
        }
    }

    // the first alternative is there, so the later one may be missing
    static class OrElseChain {
        @Var
        public Integer n() {
            return 1;
        }

        @Func
        public int f(@OrElse({"n", "absent"}) int m) {
            return m;
        }
    }

    /**
     * The default covers the missing alternative, so checkDepend passes and f returns 3.
     */
    static class OrElseDefault {
        @Func
        public int f(@OrElse({"absent"}) @DefaultValue("3") int n) {
            return n;
        }
    }

    static class WhenNullMissing {
        @Var
        public String v() {
            return null;
        }

        @Func
        public String f(@WhenNull("absent") String v) {
            return v;
        }
    }

    @Test
    void dependChecks() {
        for (Object obj : new Object[]{new NoFunc(), new OrElseMissing(), new WhenNullMissing()}) {
            IllegalStateException e = assertThrows(IllegalStateException.class,
                    () -> ContextBuilder.of(obj).build().checkDepend(), obj.getClass().getSimpleName());
            assertTrue(e.getMessage().contains("absent"), e.getMessage());
        }

        assertDoesNotThrow(() -> ContextBuilder.of(new OrElseDefault()).build().checkDepend());
        // The chain stops at n, giving 1.
        assertEquals(1, ContextBuilder.of(new OrElseChain()).build().exec("f", Integer.class).get());
        assertEquals(3, ContextBuilder.of(new OrElseDefault()).build().exec("f", Integer.class).get());
    }
}
