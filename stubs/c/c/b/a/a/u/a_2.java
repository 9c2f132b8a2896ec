// A small stand-in for a class of an obfuscated ad-service library that no registry serves.
package c.c.b.a.a.u;

import android.util.Log;

public class a_2 {
    public static void x3(String message, Throwable cause) {
        Log.w("Ads", message, cause);
    }
}
