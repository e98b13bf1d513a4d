package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stub: the shrunk support-library ViewPager. Hands on to AndroidX's; {@link f} is its
 * OnPageChangeListener.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** addOnPageChangeListener */
    public void a(final f listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.b(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.a(state);
            }
        });
    }

    public interface f {
        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageSelected */
        void b(int position);

        /** onPageScrollStateChanged */
        void a(int state);
    }
}
