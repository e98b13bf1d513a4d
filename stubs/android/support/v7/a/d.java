package android.support.v7.a;

import android.support.v4.app.FragmentManagerHandle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stub: the shrunk support-library AppCompatActivity. Hands on to AndroidX's.
 */
public class d extends AppCompatActivity {

    /** getSupportFragmentManager */
    public FragmentManagerHandle f() {
        return new FragmentManagerHandle(getSupportFragmentManager());
    }
}
