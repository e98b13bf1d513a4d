package android.support.v4.b;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stub: the shrunk support-library ContextCompat. Hands on to AndroidX's.
 */
public class a {

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** getColor */
    public static int b(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
