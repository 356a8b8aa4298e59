/*
 * Unchecked exception for parse and resolution errors. The method-and-object constructors build a
 * multi-line message with the text, the method name and the object's class name, and the
 * four-argument form adds the var or function name.
 */
package org.wellaren.wellaren;

import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class WellaRenException extends RuntimeException {
    public WellaRenException(String message) {
        super(message);
    }

    public WellaRenException(String message, Throwable cause) {
        super(message, cause);
    }

    public WellaRenException(Method method, Object obj, String msg) {
        super(String.format("\nmessage: %s\nmethod:%s\ncls:%s", msg, method.getName(), obj.getClass().getName()));
    }

    public WellaRenException(String name, Method method, Object obj, String msg) {
        super(String.format("\nmessage: %s\nname:%s\nmethod:%s\ncls:%s", msg, name, method.getName(), obj.getClass().getName()));
    }
}
