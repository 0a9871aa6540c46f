/*
 * Stand-in for the Xamarin.Android runtime (outside code): keeps each registered Java peer class
 * under its managed type name. Without Xamarin there is no managed side to bind
 * the peers' native methods.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime {
    private static final Map<String, Class<?>> registered = new ConcurrentHashMap<>();

    public static void register(String managedType, Class<?> javaType, String methods) {
        registered.put(managedType, javaType);
    }

    public static Class<?> getRegistered(String managedType) {
        return registered.get(managedType);
    }
}
