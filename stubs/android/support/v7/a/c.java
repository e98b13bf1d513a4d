package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Stub: the shrunk support-library AlertDialog; {@link a} is its Builder, handing on to AndroidX's.
 */
public class c {

    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }

        /** setTitle */
        public void a(int titleId) {
            setTitle(titleId);
        }

        /** setView */
        public void b(View view) {
            setView(view);
        }

        /** setPositiveButton */
        public void a(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
        }

        /** setNegativeButton */
        public void b(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
        }

        /** setOnDismissListener */
        public void a(DialogInterface.OnDismissListener listener) {
            setOnDismissListener(listener);
        }

        /** show */
        public AlertDialog c() {
            return show();
        }
    }
}
