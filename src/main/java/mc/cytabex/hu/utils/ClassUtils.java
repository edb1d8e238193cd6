/*
 * Reports whether a class name can be loaded, so callers can detect the running server platform.
 */
package mc.cytabex.hu.utils;

public class ClassUtils {

    public static boolean checkPlatform(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
