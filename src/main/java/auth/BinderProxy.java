package auth;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base class for interfaces backed by a remote binder.
 */
public class BinderProxy implements IInterface {

    /**
     * The descriptor argument is not stored; asBinder returns the binder given here.
     */
    protected BinderProxy(IBinder iBinder, String descriptor) {
        this.binder = iBinder;
    }

    private final IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
