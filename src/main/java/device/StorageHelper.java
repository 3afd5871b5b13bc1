package device;

import android.content.Context;
import android.os.Environment;

/** State of the shared external storage. */
public class StorageHelper {

    /** True when the external storage is mounted for reading and writing. */
    public boolean isAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
