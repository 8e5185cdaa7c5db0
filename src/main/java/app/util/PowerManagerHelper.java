/*
 * Reports whether the device is in light idle mode. On API 33 and above it calls the public
 * PowerManager method. On API 24 to 32 it reflects on isLightDeviceIdleMode declared by the
 * PowerManager class, and if that throws, it reflects on the object held in the mService field.
 * The result is false when the power service is missing, when the API level is below 24, or when
 * both reflective lookups fail; failures are logged rather than thrown.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PowerManagerHelper {

    public static boolean isLightIdleMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Starts as false, so any path that does not finish a successful call reports not idle.
        boolean lightIdle = false;

        if (powerManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                lightIdle = powerManager.isDeviceLightIdleMode();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For API 24 through 32, use reflection
                try {
                    // getDeclaredMethod finds only methods declared on the runtime class itself,
                    // not inherited ones.
                    Method isLightDeviceIdleModeMethod =
                            powerManager.getClass().getDeclaredMethod("isLightDeviceIdleMode");
                    // The unboxing cast throws if the call returns null, and that exception is
                    // handled by the catch below.
                    lightIdle = (boolean) isLightDeviceIdleModeMethod.invoke(powerManager);
                } catch (Exception e) {
                    Log.w(
                            "HiddenPowerManager",
                            "Exception checking isLightDeviceIdleMode: " + e.toString());
                    // Fall back to reflection on the internal service
                    try {
                        Log.d(
                                "HiddenPowerManager",
                                "Trying reflection for mService.isLightDeviceIdleMode");
                        Class<?> powerManagerClass = powerManager.getClass();
                        Field mServiceField = powerManagerClass.getDeclaredField("mService");
                        // setAccessible lets the read succeed even when the field is not public.
                        mServiceField.setAccessible(true);
                        Object mServiceInstance = mServiceField.get(powerManager);

                        // If mService holds null, getClass throws NullPointerException; the
                        // general Exception handler below catches it and the result stays false.
                        Class<?> iPowerManagerClass = mServiceInstance.getClass();
                        Method isIdleMethod = iPowerManagerClass.getDeclaredMethod("isLightDeviceIdleMode");
                        isIdleMethod.setAccessible(true);
                        lightIdle = (boolean) isIdleMethod.invoke(mServiceInstance);
                    } catch (NoSuchFieldException
                             | IllegalAccessException
                             | NoSuchMethodException
                             | InvocationTargetException e2) {
                        Log.e(
                                "HiddenPowerManager",
                                "Reflection failed for mService.isLightDeviceIdleMode: " + e2.toString());
                    } catch (Exception e2) {
                        Log.e(
                                "HiddenPowerManager",
                                "Exception checking mService.isLightDeviceIdleMode: " + e2.toString());
                    }
                }
            }
        }
        return lightIdle;
    }
}
