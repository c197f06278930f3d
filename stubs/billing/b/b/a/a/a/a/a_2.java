// Stand-in for Play Billing (not the real library): logging, and reading a store answer's Bundle.
package b.b.a.a.a.a;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {
    /** The response code; 6 (error) when the Bundle holds none. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null || !bundle.containsKey("RESPONSE_CODE")) {
            f(tag, "No response code in the answer.");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE");
    }

    /** The debug message; empty when the Bundle holds none. */
    public static String d(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
