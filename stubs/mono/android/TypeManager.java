/*
 * Stand-in for the Xamarin.Android runtime (outside code): records the Java peers it is asked to
 * activate; the managed objects they stand for exist only under Xamarin.
 */
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TypeManager {
    private static final List<Object> activated = new CopyOnWriteArrayList<>();

    public static void Activate(String managedType, String signature, Object peer, Object[] args) {
        activated.add(peer);
    }

    public static boolean isActivated(Object peer) {
        return activated.contains(peer);
    }
}
