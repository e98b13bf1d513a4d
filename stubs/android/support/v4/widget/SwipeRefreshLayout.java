package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stub: the shrunk support-library SwipeRefreshLayout. Hands on to AndroidX's; {@link a} is its
 * OnRefreshListener.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final a listener) {
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.a();
            }
        });
    }

    public interface a {
        /** onRefresh */
        void a();
    }
}
