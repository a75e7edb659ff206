// Stand-in for the phone's Bluetooth stack handing out its HID device service: a
// ShadowBluetoothAdapter whose getProfileProxy(HID_DEVICE) gives a BluetoothHidDevice, which
// ShadowBluetoothHidDevice then serves.
package hidhost;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BluetoothAdapter.class)
public class ShadowHidBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // Only HID_DEVICE gets a proxy built here, and only once while active; other profiles are
        // left to ShadowBluetoothAdapter, whereas Android builds each supported profile's proxy
        // itself.
        if (profile == BluetoothProfile.HID_DEVICE && !hasActiveProfileProxy(profile)) {
            setProfileProxy(profile, ReflectionHelpers.callConstructor(BluetoothHidDevice.class,
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(BluetoothAdapter.class, BluetoothAdapter.getDefaultAdapter())));
        }
        return super.getProfileProxy(context, listener, profile);
    }
}
