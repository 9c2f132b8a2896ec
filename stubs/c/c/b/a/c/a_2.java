// A small stand-in for an interface of an obfuscated ad-service library that no registry serves.
package c.c.b.a.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    abstract class a_3 extends Binder implements a_2 {
        public static final String DESCRIPTOR = "c.c.b.a.c.a_2";

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static a_2 l1(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            // A remote binder gets only a bare asBinder wrapper here, not a transacting AIDL
            // proxy.
            return () -> binder;
        }
    }
}
