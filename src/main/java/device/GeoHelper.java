package device;

import android.content.Context;

/**
 * Region of the device: the mobile country code of its SIM (0 = no known region).
 */
public class GeoHelper {

    public static int getRegionCode(Context ctx) {
        return ctx.getResources().getConfiguration().mcc;
    }
}
