/*
 * Bridges a Java listener interface to managed .NET code through the Mono runtime. The static
 * block registers the native method table, the constructor activates a matching managed peer, and
 * each status callback is passed to a native method. A lazily built reference list holds Java
 * objects for the managed side.
 */
package mono.com.rscja.deviceapi.interfaces;

public class IConnectionStatusChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry names the native method, its JNI signature, the managed handler getter and
		// the invoker type, and ends with a newline.
		__md_methods = 
			"n_onStatusChanged:(Lcom/rscja/deviceapi/interfaces/ConnectionStatus;)V:GetOnStatusChanged_Lcom_rscja_deviceapi_interfaces_ConnectionStatus_Handler:Com.Rscja.Deviceapi.Interfaces.IConnectionStatusChangedListenerInvoker, DeviceAPI_Android\n" +
			"";
		mono.android.Runtime.register ("Com.Rscja.Deviceapi.Interfaces.IConnectionStatusChangedListenerImplementor, DeviceAPI_Android", IConnectionStatusChangedListenerImplementor.class, __md_methods);
	}

	public IConnectionStatusChangedListenerImplementor ()
	{
		super ();
		// The peer is activated only when the instance is exactly this class, so subclasses skip
		// this step.
		if (getClass () == IConnectionStatusChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Rscja.Deviceapi.Interfaces.IConnectionStatusChangedListenerImplementor, DeviceAPI_Android", "", this, new java.lang.Object[] {  });
	}


	public void onStatusChanged (com.rscja.deviceapi.interfaces.ConnectionStatus connectionStatus)
	{
		// Passes the status unchanged to the managed implementation through the registered native
		// method.
		n_onStatusChanged (connectionStatus);
	}

	private native void n_onStatusChanged (com.rscja.deviceapi.interfaces.ConnectionStatus connectionStatus);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference, so clearing before any add does
		// nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
