package android.support.v7.widget;

import android.content.Context;

/**
 * Stub: the shrunk support-library LinearLayoutManager. AndroidX's, under the old name.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
