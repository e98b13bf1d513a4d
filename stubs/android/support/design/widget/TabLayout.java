package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stub: the shrunk support-library TabLayout. Hands on to material's; {@link #a(int)} gives a tab
 * as a {@link TabHandle}.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** getTabAt */
    public TabHandle a(int index) {
        return new TabHandle(getTabAt(index));
    }

    public static class TabHandle {

        private final Tab tab;

        TabHandle(Tab tab) {
            this.tab = tab;
        }

        /** setCustomView */
        public void a(View view) {
            tab.setCustomView(view);
        }

        /** getCustomView */
        public View a() {
            return tab.getCustomView();
        }
    }
}
