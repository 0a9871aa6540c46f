/*
 * Stand-in for the Xamarin.Android runtime (outside code): the interface its Java peers implement
 * so the managed garbage collector can keep their references.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
