import org.wellaren.wellaren.Context;
import org.wellaren.wellaren.ContextBuilder;
import org.wellaren.wellaren.anno.Depend;
import org.wellaren.wellaren.anno.Func;
import org.wellaren.wellaren.anno.Ignore;
import org.wellaren.wellaren.anno.Var;

/**
 * A short example of WellaRen: run it with the command in README.md.
 * Java's source launcher compiles without -parameters, so each parameter names its var with @Depend.
 */
public class Example {

    public static class Order {
        @Var
        public int subtotal() {
            return 4 * 25;
        }

        @Var
        public int total(@Depend("subtotal") int subtotal, @Depend("taxRate") int taxRate) {
            return subtotal + subtotal * taxRate / 100;
        }

        @Func
        public int change(@Depend("total") int total, @Ignore int paid) {
            return paid - total;
        }
    }

    public static void main(String[] args) {
        Context context = ContextBuilder.of(new Order()).put("taxRate", 8).build();

        System.out.println("total = " + context.get("total", Integer.class));
        System.out.println("change from 120 = " + context.exec("change", Integer.class, 120).get());
    }
}
