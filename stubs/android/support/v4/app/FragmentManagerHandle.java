package android.support.v4.app;

import androidx.fragment.app.FragmentManager;

/**
 * Stub: the shrunk support-library fragment manager, as {@code d.f()} gives it. Hands on to
 * AndroidX's FragmentManager.
 */
public class FragmentManagerHandle {

    public final FragmentManager manager;

    public FragmentManagerHandle(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag */
    public j a(String tag) {
        return (j) manager.findFragmentByTag(tag);
    }
}
