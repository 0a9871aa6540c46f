/*
 * Checks the Xamarin-style listener peer. After construction, its class is the one registered
 * under the managed type name, and the new peer counts as activated. onStatusChanged then reaches
 * the native n_onStatusChanged method, which fails with UnsatisfiedLinkError in a plain JVM.
 */
package mono.com.rscja.deviceapi.interfaces;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.interfaces.ConnectionStatus;

import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IConnectionStatusChangedListenerImplementorTest {

    @Test
    public void registeredAndActivatedThenStatusGoesToTheNativeHandOver() {
        IConnectionStatusChangedListenerImplementor peer = new IConnectionStatusChangedListenerImplementor();
        assertSame(IConnectionStatusChangedListenerImplementor.class, mono.android.Runtime.getRegistered(
                "Com.Rscja.Deviceapi.Interfaces.IConnectionStatusChangedListenerImplementor, DeviceAPI_Android"));
        assertTrue(TypeManager.isActivated(peer));
        UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class, () -> peer.onStatusChanged(ConnectionStatus.CONNECTED));
        // The message must name n_onStatusChanged, which shows the error came from that native
        // call and not from some other link failure.
        assertTrue(e.getMessage().contains("n_onStatusChanged"));
    }
}
