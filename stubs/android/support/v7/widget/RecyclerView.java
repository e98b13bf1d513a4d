package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stub: the shrunk support-library RecyclerView. AndroidX's, under the old name.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
