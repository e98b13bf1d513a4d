/*
 * Supplies the main ViewPager's five fragments: page 0 is a SongListFragment and pages 1 to 4 are
 * PlaylistFragments given their position as page number. instantiateItem records each fragment it
 * returns in pages, so setCurrentTab and updateTab can reach the live fragment, including one the
 * FragmentManager restored instead of getItem creating it. Refresh flags come in from outside and
 * are cleared one tab at a time as tabs become current.
 */
package com.garmerex.offline.mp3.music.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garmerex.offline.mp3.music.fragments.SongListFragment;
import com.garmerex.offline.mp3.music.fragments.PlaylistFragment;
import com.garmerex.offline.mp3.music.utils.Animations;

/**
 * The five pages: the songs tab, then four playlist pages. A tab flagged for refresh reloads when
 * it becomes current.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled by instantiateItem, not getItem, so a slot stays null until its page has been
     * instantiated; its length also fixes getCount at 5.
     */
    private final Fragment[] pages = new Fragment[5];
    /**
     * Indexed by tab like pages; setRefreshFlags stores the caller's array itself, so clearing a
     * flag here also clears it in the caller's array.
     */
    private boolean[] refreshFlags = new boolean[5];

    public MainPagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(final int position) {
        if (position == 0) {
            return SongListFragment.newInstance(0);
        }
        return PlaylistFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // super may return a fragment restored from saved state rather than one built by getItem,
        // so the returned instance is the one to keep.
        pages[position] = (Fragment) super.instantiateItem(container, position);
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return Animations.tabTitles[position];
    }

    public void setRefreshFlags(final boolean[] refreshFlags) {
        this.refreshFlags = refreshFlags;
    }

    /** Reloads the tab once if it is flagged, and clears its flag. */
    public void setCurrentTab(final int tab) {
        // A flag set on a page that is not yet instantiated stays set until the page exists and is
        // made current again.
        if (refreshFlags[tab] && pages[tab] != null) {
            refreshFlags[tab] = false;
            // Page 0 re-runs its search; the other pages reread their songs from the database.
            if (pages[tab] instanceof SongListFragment) {
                ((SongListFragment) pages[tab]).reapplySearch();
            } else {
                ((PlaylistFragment) pages[tab]).reloadSongs();
            }
        }
    }

    /** Redraws the tab's list, so the playing song's mark follows. */
    public void updateTab(final int tab) {
        // Null pages are skipped: instanceof is false for null, and the else branch checks for
        // null explicitly.
        if (pages[tab] instanceof SongListFragment) {
            ((SongListFragment) pages[tab]).refreshList();
        } else if (pages[tab] != null) {
            ((PlaylistFragment) pages[tab]).refreshList();
        }
    }
}
