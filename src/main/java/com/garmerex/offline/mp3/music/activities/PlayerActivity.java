/*
 * Builds the player screen in code, with a vertical layout holding a large title line and an
 * artist line filled from the SongKey in PlayerManager slot 2, then updates the shared ad values.
 */
package com.garmerex.offline.mp3.music.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.models.SongKey;
import com.garmerex.offline.mp3.music.utils.Animations;

/**
 * The player screen: the current song's title and artist. Opening it counts towards the
 * interstitial and asks MainActivity to bring the banner back on return.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 2 must hold a SongKey before this screen opens; if it is empty, the getTitle call
        // below throws.
        final SongKey songKey = (SongKey) PlayerManager.getInstance().getValue(2);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(this);
        title.setText(songKey.getTitle());
        title.setTextSize(24);
        final TextView artist = new TextView(this);
        artist.setText(songKey.getArtist());
        layout.addView(title);
        layout.addView(artist);
        setContentView(layout);

        // Nothing here reads these values back; they are left for MainActivity and the ad code to
        // act on after this screen closes.
        Animations.adCounter++;
        Animations.showInterstitial = true;
        MainActivity.needAdReload = true;
    }
}
