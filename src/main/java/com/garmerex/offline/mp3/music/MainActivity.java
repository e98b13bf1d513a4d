package com.garmerex.offline.mp3.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmerex.offline.mp3.music.activities.PlayerActivity;
import com.garmerex.offline.mp3.music.adapters.MainPagerAdapter;
import com.garmerex.offline.mp3.music.data.PlayerManager;
import com.garmerex.offline.mp3.music.data.SongLoader;
import com.garmerex.offline.mp3.music.database.SongDatabase;
import com.garmerex.offline.mp3.music.fragments.PlaylistFragment;
import com.garmerex.offline.mp3.music.fragments.SongListFragment;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.models.SongKey;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.service.PlayerState;
import com.garmerex.offline.mp3.music.utils.Animations;
import com.garmerex.offline.mp3.music.utils.ImageUtils;
import com.garmerex.offline.mp3.music.utils.MusicUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.redrainbow.musicplayer.R;

import java.util.List;

/**
 * A {@link AppCompatActivity} extension class to manage application main layout
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * This interface provides means for communication between UI and AdMob services
	 * It gives a callback for onAdLoaded, for updating the UI (i.e. show/hide banner view) if an Ad was loaded.
	 */
	public interface AdCallback{
		void onAdLoaded();
		void onAdFailed();
	}

	/** private variables **/

	//private flag determines whether MusicServiceLocal is bound to the Activity
	private boolean serviceBound = false;

	// interstitial ad counter
	private int interstitialRetryCount = 0;

	//banner ad counter (indicate the number of times retrying to load a new banner ad)
	private int bannerRetryCount = 0;

	// a component of AdMob APIs, presenting an interstitial ad
	private InterstitialAd interstitialAd;

	// a component of AdMob APIs, presenting a layout for the banner ad
	private AdView bannerAdView;

	// an AdCallback object managing our internal behavior on ads (connectivity, load result, etc.)
	private MainActivity.AdCallback adCallback;

	// a ServiceConnection object connecting this Activity to our MusicServiceLocal service
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// The cast to LocalBinder works only for a binder returned by MusicServiceLocal in this
		// process.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// we get the instance of the MusicServiceLocal instance via ServiceConnection#onServiceConnected() method
			MusicServiceLocal.LocalBinder binder = (MusicServiceLocal.LocalBinder) service;
			musicService = binder.getService();
			if (musicService != null){
				serviceBound = true;
				// The UI is synced only when the service already has a current song; otherwise
				// updateNowPlayingInfo would dereference a null song.
				if (musicService.getCurrentSong() != null) {
					//service is active, just update the UI to match the service state
					syncPlayerState();
					updatePlaybackControls(musicService.isPlaying());
					updateNowPlayingInfo();
					// Progress updates start after updateNowPlayingInfo, because the progress
					// percentage uses trackDuration, which that call sets.
					startProgressUpdates();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// after ServiceConnection#onServiceDisconnected() method, the instance returned by ServiceConnection#onServiceConnected()
			// should not longer be used.
			serviceBound = false;
			musicService = null;
		}
	};

	// a BroadcastReceiver listening for player state changes and next/previous track changes
	private BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions registered in onStart reach this receiver. One that arrives before
			// the service is connected is dropped; onServiceConnected syncs the UI instead.
			if (musicService == null) return;
			if ("ACTION_PLAYER_CHANGE_STATE_ALM".equals(intent.getAction())) {
				// the received Intent contains a PlayerState, the UI get updated accordingly
				PlayerState playerState = (PlayerState) intent.getSerializableExtra("PLAYER_STATE_ALM");
				updatePlayerState(playerState);
				updateNowPlayingInfo();
			}
			if ("ACTION_NEXT_PREV_FROM_SERVICE_ALM".equals(intent.getAction())) {
				updatePlaybackControls(musicService.isPlaying());
				updateNowPlayingInfo();
			}
		}
	};

	// View displaying information about current playing track
	private View playingLayout;

	// ImageView displaying cover image of current playing track
	private ImageView playingTrackImage;

	// TextView displaying name of current playing track
	private TextView playingTrackTitle;

	// TextView displaying name of current playing track's author
	private TextView playingTrackAuthor;

	// A ProgressBar showing the playback progress of the current track
	private ProgressBar playingProgressBar;

	// A ImageButton with current state of player, sends command to MusicServiceLocal service to play action
	private ImageButton playPauseButton;

	// this is a ProgressBar shown while the player is preparing a track.
	private ProgressBar loadingProgressBar;

	// a boolean variable indicates whether play/pause button is effective to be pressed or not
	private boolean playButtonEnabled = true;

	// currently unused flag
	private boolean refreshPending = false;

	// current playing track duration
	private int trackDuration;

	// current playing track cover image
	private Bitmap trackBitmap;

	// default cover image for a track
	private Drawable defaultDrawable;

	// TabLayout contains the five tabs of the pager
	private TabLayout tabLayout;

	// a bool array contains tab status (refresh or not), notifying the tab UI need to updated or not
	private boolean tabNeedsRefresh[];

	// private flag set once a FAB position has been saved
	private static boolean fabPositionSaved = false;

	// reference to the ad container of the exit dialog
	private LinearLayout exitAdContainer;

	// reference to the TextView corresponding to each tab
	private TextView tabTitleView;

	// a ViewPager allows user for swipping left/right
	private ViewPager viewPager;

	// a bool variable indicates this Activity has beed initialized or not
	private boolean created;

	// private reference to the MusicServiceLocal
	private MusicServiceLocal musicService;

	// a bool variable indicates the banner is visible or not
	private boolean bannerVisible;

	// Intent used to bind the MusicServiceLocal service
	private Intent serviceIntent;

	// updates the custom view and the title color of a tab
	private void setTabView(final View view, final int index, final boolean selected) {
		// An existing tab view is reused when one is given; a new one is inflated only when view
		// is null.
		View tabView;
		if (view == null){
			tabView = getLayoutInflater().inflate(R.layout.title_tab_layout, null);
		}else {
			tabView = view;
		}
		// tabTitleView is overwritten on every call, so it points at the title of whichever tab
		// was updated last.
		tabTitleView = tabView.findViewById(R.id.tv_tab_title);
		// tabTitles is indexed by tab position and needs an entry for each of the five tabs.
		tabTitleView.setText(Animations.tabTitles[index]);
		if (selected){
			tabTitleView.setTextColor(ContextCompat.getColor(this,R.color.green_common));
		}else{
			tabTitleView.setTextColor(ContextCompat.getColor(this,R.color.white));
		}
		tabLayout.getTabAt(index).setCustomView(tabView);
	}

	// updates the play/pause button and the loading indicator for the given player state
	private void updatePlayerState(final PlayerState state) {
		// update play/pause button image and playback control buttons
		switch (state) {
			case IDLE:
			case INITIALIZED:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				updatePlaybackControls(false);
				break;

			case PREPARING:
				// The play/pause button stays ignored from PREPARING until STARTED or ERROR sets
				// playButtonEnabled back to true.
				playButtonEnabled = false;
				loadingProgressBar.setVisibility(View.VISIBLE);
				break;

			case STARTED:
				playButtonEnabled = true;
				loadingProgressBar.setVisibility(View.GONE);
				playPauseButton.setImageResource(R.drawable.ic_pause_min);
				updatePlaybackControls(true);
				break;

			case PAUSED:
				updatePlaybackControls(false);
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				break;

			case STOPPED:
			case COMPLETED:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				updatePlaybackControls(false);
				break;

			case RELEASE:
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				updatePlaybackControls(false);
				break;

			case ERROR:
				// On ERROR the service player is reset before the controls are redrawn; this needs
				// musicService to be set.
				musicService.resetPlayer();
				loadingProgressBar.setVisibility(View.GONE);
				playPauseButton.setImageResource(R.drawable.ic_play_min);
				updatePlaybackControls(false);
				playButtonEnabled = true;
				break;

			default:
				break;
		}
	}

	// publishes the current song state and notifies the pager adapter
	private void updatePlaybackControls(boolean playing) {
		// With no current song nothing is published and the adapter is not told; only the visible
		// tab is asked to update.
		if (musicService.getCurrentSong() != null){
			Song curTrack = musicService.getCurrentSong();
			PlayerManager.getInstance().setValue(2, SongKey.create(curTrack.getTitle(),curTrack.getArtist(),
					curTrack.getAlbum(),musicService.getPlaylistId(),playing));
			PlayerManager.getInstance().setValue(1, musicService.getTabIndex());
			// notify the adapter about the current tab
			MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
			adapter.updateTab(viewPager.getCurrentItem());
		}
	}

	/**
	 * Calls into com.banana.lib on a background thread.
	 */
	private void initBackgroundSdk(){
		try {
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {
						com.banana.lib.b.a(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Private method shows the exit dialog with an ad container and a "never show again" checkbox
	private void showExitDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_exit_app);

		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_exit_app, null);

		exitAdContainer = dialogView.findViewById(R.id.ll_ads_container_exit);
		exitAdContainer.addView(Animations.exitAdView);

		CheckBox dontShowAgainCB = dialogView.findViewById(R.id.cb_never_show_again);
		dontShowAgainCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// This file name and key must match the ones read in onBackPressed, or the "never
				// show again" choice has no effect.
				SharedPreferences sharedPref = getSharedPreferences("com.garmerex.andlocalmusic.EXIT_APP_PREF", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("EXIT_APP_SEL", isChecked);
				editor.apply();
			}
		});

		// set the layout for the dialog
		builder.setView(dialogView);

		// Add action buttons
		builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// cancel the AlertDialog
				dialog.cancel();
				dialog.dismiss();
				// exit the app after 150ms delay;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						MainActivity.this.finish();
					}
				}, 150);
			}
		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
	            // exitAdView is one shared view, and a View can have only one parent; it is
	            // detached here so addView can attach it again the next time the dialog is shown.
	            if (Animations.exitAdView.getParent() != null)
	            	((ViewGroup)Animations.exitAdView.getParent()).removeView(Animations.exitAdView);

			}
		});

		builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();

	}

	private void addTabs(){
		setTabView(null, 0, true);
		setTabView(null, 1, false);
		setTabView(null, 2, false);
		setTabView(null, 3, false);
		setTabView(null, 4, false);
	}

	// updates the UI to match the player state of the service
	private void syncPlayerState() {
		updatePlayerState(musicService.getPlayerState());
	}

	// A method updates the playing bar information
	private void updateNowPlayingInfo() {
		Song currentPlaying = musicService.getCurrentSong();
		playingTrackTitle.setText(currentPlaying.getTitle());
		playingTrackAuthor.setText(currentPlaying.getArtist());
		trackDuration = Integer.valueOf(currentPlaying.getDuration());

		// we load the cover image for the playing bar
		int imgAvataSize = (int)getActivity().getResources().getDimension(R.dimen.img_avata_bottom_size);
		trackBitmap = ImageUtils.decodeBitmap(currentPlaying.getImagePath(),imgAvataSize, imgAvataSize);
		if(trackBitmap!=null){
			//load the actual cover image for current track
			playingTrackImage.setImageBitmap(trackBitmap);
		}else{
			// if no cover image could be loaded, we load the default cover image
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			    defaultDrawable = getDrawable(R.drawable.ic_img_song_default);
			} else {
				defaultDrawable = getResources().getDrawable(R.drawable.ic_img_song_default);
			}
			// The cast requires the default song image to be a bitmap resource; any other drawable
			// type throws ClassCastException here.
			trackBitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
			playingTrackImage.setImageBitmap(trackBitmap);
		}

		setPlayingBarVisible(true);
	}

	// a private Handler object for the progress updates
	private Handler progressHandler = new Handler();

	// a private Runnable object updating the progress bar
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The loop stops re-posting itself once the service is unbound or gone; onStop also
			// removes any pending run.
			if (serviceBound && musicService != null) {
				// periodically get the current playback position from the service
				// and update our ProgressBar
				int currentPosition = musicService.getCurrentPosition();
				playingProgressBar.setProgress(
						MusicUtils.getProgressPercent(currentPosition, trackDuration));

				// re post this runnable to fire again
				// just like a timer
				progressHandler.postDelayed(this, 250);
			}
		}
	};

	// this BroadcastReceiver monitor the connectivity of this device to the network
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// reload the ads once the network is available
			if (MusicUtils.isNetworkAvailable(context)){
				reloadAds();
			}
		}
	};

	// currently unused flag
	private boolean adShowPending = false;

	// a public method allows an external component to set the AdCallback object for this activity
	public void setAdCallback(MainActivity.AdCallback callback){
		this.adCallback = callback;
	}

	// sets the service flag and starts playback of the selected song
	public void playTrack(Song selectedSong, String favTabId, int currentPage){
		// The restart flag is set on the service before startPlayback hands over the new playlist
		// and song.
		if (musicService != null) musicService.setRestartPlayback(true);
		startPlayback(selectedSong, favTabId, currentPage);
	}

	// public method reloads the playlist of the service if it is the active one
	public void refreshPlaylist(String refreshTabId){
		if (musicService == null){
			// startService does not set musicService, which is assigned only in
			// onServiceConnected, so the check right after still sees null on this call.
			startService(new Intent(this,MusicServiceLocal.class));
		}
		if (musicService != null) {
			if (musicService.getPlaylistId() != null) {
				if (musicService.getPlaylistId().equals(refreshTabId)) {
					List<Song> playlist = SongLoader.loadSongs(this, refreshTabId);
					if (playlist != null) {
						musicService.setPlaylist(playlist);
					}
				}
			}
		}
	}

	// this public method sets the flag of the given tab and passes the flags to the adapter
	public void markTabForRefresh(int tabPosition){
		MainPagerAdapter adapter =
				(MainPagerAdapter) viewPager.getAdapter();
		tabNeedsRefresh[tabPosition] = true;
		adapter.setRefreshFlags(tabNeedsRefresh);
	}

	// method begins playback of the selected song within the given playlist
	public void startPlayback(final Song selectedSong, final String playlistId, final int tabIndex){
		// we firstly load the current playlist
		playingLayout.setVisibility(View.VISIBLE);
		playingProgressBar.setVisibility(View.VISIBLE);
		List<Song> playlist = SongLoader.loadSongs(this, playlistId);
		// For tab 3 the songs from SongDatabase replace the list the loader just returned.
		if (tabIndex == 3){
			playlist = SongDatabase.getInstance(this).getSongs(playlistId);
		}

		// we check if the loading process was successfully
		if (playlist != null) {
			// if loading process is successful we check if the service is set
			if (musicService == null){startService(new Intent(this,MusicServiceLocal.class));}
			if (musicService != null){
				// if the service is active, we send the playlist to the service
				musicService.setPlaylist(playlist);
				// we send current playing track to the service
				musicService.setCurrentSong(selectedSong);
				musicService.setPlaylistId(playlistId);
				musicService.setTabIndex(tabIndex);
				// isPlaying is read before startPlaying, so the flag published here is the state
				// before this request; the state broadcast updates it afterwards.
				updatePlaybackControls(musicService.isPlaying());
				musicService.startPlaying();
				updateNowPlayingInfo();
				startProgressUpdates();
			}
		}
	}

	// public method shows or hides the playing bar (on the bottom of the app)
	public void setPlayingBarVisible(boolean isVisible){
		if (isVisible){
			playingProgressBar.setVisibility(View.VISIBLE);
			playingLayout.setVisibility(View.VISIBLE);
		}else{
			playingProgressBar.setVisibility(View.GONE);
			playingLayout.setVisibility(View.GONE);
		}
	}

	// start updating the progress bar using progressHandler
	private void startProgressUpdates() {
		progressHandler.postDelayed(progressUpdater, 250);
	}

	// a public method retrieves current activity context
	public Activity getActivity(){
		return this;
	}

	// a public method sets up the AdMob ad Listener for this activity
	public void setupAdListeners(){

		// this listener starts when the banner ad event occurs, if an Ad is loaded, we set the banner visible
		Animations.mainBannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				Animations.mainBannerAdView.setVisibility(View.VISIBLE);

				// mainBannerPending is cleared only when a callback has been set; without one it
				// keeps its value.
				if (adCallback != null){
					adCallback.onAdLoaded();
					Animations.mainBannerPending = false;
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Animations.mainBannerAdView.setVisibility(View.GONE);
				if (adCallback != null){
					adCallback.onAdFailed();
					Animations.mainBannerPending = false;
				}
			}
		});

		Animations.exitAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				Animations.exitAdView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Animations.exitAdView.setVisibility(View.GONE);
			}
		});

		Animations.nativeAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				Animations.nativeAdView.setVisibility(View.VISIBLE);
				Animations.nativeAdLoaded = true;
				// A loaded native ad makes tabs 0 and 2 refresh so they can show it.
				refreshTabFragments();
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Animations.nativeAdView.setVisibility(View.GONE);
				Animations.nativeAdLoaded = false;
			}
		});

		Animations.secondNativeAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				Animations.secondNativeAdView.setVisibility(View.VISIBLE);
				Animations.secondNativeAdLoaded = true;
				refreshTabFragments();
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Animations.secondNativeAdView.setVisibility(View.GONE);
				Animations.secondNativeAdLoaded = false;
			}
		});

		Animations.listAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				Animations.listAdView.setVisibility(View.VISIBLE);
				Animations.listAdLoaded = true;
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Animations.listAdView.setVisibility(View.GONE);
				Animations.listAdLoaded = false;
			}
		});

		// create the popup ad and track whether it has loaded
		Animations.popupAdView = MusicUtils.createPopupAdView(this);
		Animations.popupAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				super.onAdLoaded();
				Animations.popupAdLoaded = true;
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				super.onAdFailedToLoad(errorCode);

				Animations.popupAdLoaded = false;
			}
		});
	}

	// a public method fires request to refresh the fragments of tab 0 and tab 2
	public void refreshTabFragments() {
		// The tag "android:switcher:<pager id>:<position>" must match the tag the pager adapter
		// gives its fragments; a page not created yet gives null and is skipped.
		Fragment fragment0 =
				getSupportFragmentManager().findFragmentByTag( "android:switcher:" + viewPager.getId()
						+ ":" + 0 );
		Fragment fragment2 = getSupportFragmentManager().findFragmentByTag( "android:switcher:" + viewPager.getId()
				+ ":" + 2 );
		// The casts assume tab 0 always holds a SongListFragment and tab 2 a PlaylistFragment.
		if (fragment0 != null ) {
			((SongListFragment) fragment0).onAdsLoaded();
		}
		if (fragment2 != null ) {
			((PlaylistFragment) fragment2).onAdsLoaded();
		}
	}

	// a public method hides the banner after a short delay, used when the player is opened
	public void hideBannerAd() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The banner is hidden 1000 ms after the player screen is opened.
				bannerAdView.setVisibility(View.GONE);
			}
		}, 1000);
	}

	// a public method initializes playing bar which appears on the bottom area of this activity
	public void initPlayingBar() {
		playingLayout = findViewById(R.id.rl_playing);
		playingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
				startActivity(intent);
				// The floating view is hidden whenever the full player is opened from the bar.
				MusicUtils.setFloatingVisible(MainActivity.this, false);
				hideBannerAd();
			}
		});
		playingTrackImage = findViewById(R.id.playing_track_image);
		playingTrackTitle = findViewById(R.id.playing_track_title);
		playingTrackAuthor = findViewById(R.id.playing_track_author);
		playingProgressBar = findViewById(R.id.pb_progressbar_2);
		playingProgressBar.setVisibility(View.GONE);
		playPauseButton = findViewById(R.id.playing_play);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				view.startAnimation(Animations.clickAnimation);
				// Presses while a track is preparing, or before the service is connected, are ignored.
				if (playButtonEnabled && musicService != null) {
					if (musicService.isPlaying()) {
						musicService.pause();
					} else {
						musicService.play();
					}
				}
			}
		});

		ImageButton prevButton = findViewById(R.id.playing_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(Animations.clickAnimation);
				if (musicService == null) return;
				musicService.playPrevious();
				updateNowPlayingInfo();
			}
		});

		ImageButton nextButton = findViewById(R.id.playing_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(Animations.clickAnimation);
				if (musicService == null) return;
				musicService.playNext();
				updateNowPlayingInfo();
			}
		});

		loadingProgressBar = findViewById(R.id.pb_progressbar);
		loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor
				(this, R.color.colorToolbar), PorterDuff.Mode.MULTIPLY);
		setPlayingBarVisible(false);
	}

	@Override
	public void onBackPressed() {

		// The exit dialog or finish happens only when this call returns false; when it returns
		// true the back press does nothing more here, since super.onBackPressed is never called.
		if (!com.banana.lib.a.a(this, 1,
				"contact@musicapp.example", getString(R.string.app_name))){
			SharedPreferences sharedPref = this.getSharedPreferences("com.garmerex.andlocalmusic.EXIT_APP_PREF", MODE_PRIVATE);
			boolean neverShowAgain = sharedPref.getBoolean("EXIT_APP_SEL", false);
			if (!neverShowAgain) {
				showExitDialog();
			}else{
				// With "never show again" ticked the activity closes without asking.
				this.finish();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means the superclass restores no saved state,
		// so the pager fragments are built fresh on every creation.
		super.onCreate(null);
		setContentView(R.layout.root_layout);

		// we register the connectivity receiver for connectivity changes
		registerReceiver(connectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


		// log uncaught exceptions, then pass them on to the handler that was installed before
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("ERROR zzz: " + Thread.currentThread().getStackTrace()[2], e.getLocalizedMessage());
				if (previousHandler != null) previousHandler.uncaughtException(thread, e);
			}
		});

		//we have 5 tabs in the viewpager
		viewPager = findViewById(R.id.viewpager);

		//we set the off screen page limit to 4, so all 5 tabs stay loaded
		viewPager.setOffscreenPageLimit(4);

		//we set the adapter for the viewpager
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));

		//initialize the tab layout
		tabLayout = findViewById(R.id.sliding_tabs);

		//connect the tab layout with the viewpager
		tabLayout.setupWithViewPager(viewPager);
		addTabs();
		// Holds one flag per tab, indexed by tab position 0 to 4; markTabForRefresh and reloadAds rely
		// on this length of five.
		tabNeedsRefresh = new boolean[5];
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			MainPagerAdapter adapter =
					(MainPagerAdapter) viewPager.getAdapter();

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabLayout.getTabCount(); i++) {
					// Redraws every tab so only the selected one is green and the rest are white.
					setTabView(tabLayout.getTabAt(i).getCustomView(), i, position == i);
				}
				try {
					adapter.setRefreshFlags(tabNeedsRefresh);
					adapter.setCurrentTab(position);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (musicService != null){
					updatePlaybackControls(musicService.isPlaying());
				}

				MusicUtils.setFloatingVisible(MainActivity.this, false);
				if (getMusicService() == null || getMusicService().getCurrentSong() == null){
					setPlayingBarVisible(false);
				}else{
					setPlayingBarVisible(true);
				}
				// This runs after the visibility was set above, so tab 4 always hides the playing
				// bar even while a song is loaded.
				if (position == 4){
					playingLayout.setVisibility(View.GONE);
			        playingProgressBar.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		SharedPreferences preferences = getSharedPreferences("com.garmerex.andlocalmusic.FAB_PREF",MODE_PRIVATE);
		// 999999f is the "nothing stored" default; a position counts as saved only when both
		// coordinates differ from it.
		float fabPosX = preferences.getFloat("FAB_X", 999999f);
		float fabPosY = preferences.getFloat("FAB_Y", 999999f);

		if (fabPosX!=999999f && fabPosY!=999999f){
			fabPositionSaved = true;
		}

		// publish empty initial values for the play bar and the pager
		PlayerManager.getInstance().setValue(2, SongKey.create("","","","",false));
		PlayerManager.getInstance().setValue(1, -1);
		initBackgroundSdk();
		ImageView ivPlayingIcon = findViewById(R.id.iv_playing_icon_cache);
		Glide.with(this)
				.asGif()
				.load(R.raw.playing_icon)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.dontTransform()
				.into(ivPlayingIcon);

		created = true;

		// we set up the AdMob interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id_new));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode){
				// A failed load is retried at most 3 times; the counter is reset by the other
				// callback below and in onStart.
				if (interstitialRetryCount < 3){
					interstitialAd.loadAd(Animations.adRequest);
					interstitialRetryCount++;
				}
			}
			@Override
			public void onAdClosed(){
				// When this callback fires the retry budget starts over and the next ad is
				// requested at once.
				interstitialRetryCount = 0;
				interstitialAd.loadAd(Animations.adRequest);
			}
		});
		interstitialAd.loadAd(Animations.adRequest);

		// we register the AdMob banner ad
		bannerAdView = findViewById(R.id.adView3);
		bannerAdView.setVisibility(View.GONE);
		bannerAdView.loadAd(Animations.adRequest);

		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){

				super.onAdLoaded();

				// The banner becomes visible 2500 ms after a successful load, not at the moment it
				// loads.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						bannerAdView.setVisibility(View.VISIBLE);
						bannerVisible = true;
					}
				}, 2500);
			}
			@Override
			public void onAdFailedToLoad(int errorCode){

				bannerAdView.setVisibility(View.GONE);

				// bannerRetryCount is shared with the listener installed in reloadAds, so retries
				// from both listeners count toward the same limit of 5.
				if (bannerRetryCount < 5){
					bannerAdView.loadAd(Animations.adRequest);
					bannerRetryCount++;
				}else{
					bannerVisible = false;
				}
			}
		});

		// After this line fabPositionSaved is true whether or not a position was stored; being
		// static, it keeps that value for later instances in the same process.
		if (!fabPositionSaved){
			fabPositionSaved = true;
		}

		// The ad views are held in static fields and created with this activity as context; they
		// must exist before setupAdListeners and reloadAds, which dereference them.
		Animations.mainBannerAdView = MusicUtils.createMainBannerAdView(MainActivity.this);
		Animations.exitAdView = MusicUtils.createExitAdView(MainActivity.this);
		Animations.nativeAdView = MusicUtils.createNativeAdView(MainActivity.this);
		Animations.secondNativeAdView = MusicUtils.createNativeAdView(MainActivity.this);
		Animations.listAdView = MusicUtils.createListAdView(MainActivity.this);
		Animations.exitAdView.setVisibility(View.GONE);

        // set the banner visibility on hidden by default
		Animations.exitAdView.setVisibility(View.GONE);
		Animations.nativeAdView.setVisibility(View.GONE);
		Animations.secondNativeAdView.setVisibility(View.GONE);
		Animations.listAdView.setVisibility(View.GONE);

		// we setup the AdMob ad listener
		setupAdListeners();

		// Starting at -1 keeps the check in onResume false at first, because in Java -1 % 5 is -1,
		// not 0.
		Animations.adCounter = -1;
		Animations.showInterstitial = false;

		initPlayingBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onPause() {

		MusicUtils.setFloatingVisible(this, false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Animations.showInterstitial){
			// we show the interstitial ad when it was requested and the counter is a multiple of 5

			if (Animations.adCounter%5==0){
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					// try load a new interstitial ad AS SOON AS possible, if not ready
					interstitialAd.loadAd(Animations.adRequest);
				}
				//resets the flag so that the condition never holds again
				Animations.showInterstitial = false;
			}
		}

		if (needAdReload){
			//we reset the flag
			needAdReload = false;

			new Handler().postDelayed(new Runnable() {
				public void run() {
					bannerAdView.setVisibility(View.VISIBLE);
				}
			}, 2000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (serviceIntent == null) {
			serviceIntent = new Intent(getApplicationContext(), MusicServiceLocal.class);
		}

		// Binding here is paired with unbinding in onStop, and the player receiver registered
		// below is paired with unregisterReceiver there; the connectivity receiver is paired
		// across onCreate and onDestroy instead.
		serviceBound = bindService(serviceIntent,
				serviceConnection,
				Context.BIND_AUTO_CREATE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_PLAYER_CHANGE_STATE_ALM");
		intentFilter.addAction("ACTION_NEXT_PREV_FROM_SERVICE_ALM");
		registerReceiver(playerStateReceiver, intentFilter);

		// Each start gives the interstitial a fresh budget of 3 retries.
		interstitialRetryCount = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The progress loop is stopped before unbinding so it does not keep running while the
		// activity is stopped.
		progressHandler.removeCallbacks(progressUpdater);
		if (serviceBound) {
			this.serviceBound = false;
			unbindService(serviceConnection);
		}
		unregisterReceiver(playerStateReceiver);
	}

	// public method returns current musicservice
	public MusicServiceLocal getMusicService() {
		return musicService;
	}

	// public method reloads the ads after the network connectivity is restored
	public void reloadAds(){

		Animations.mainBannerAdView.loadAd(Animations.adRequest);
		Animations.exitAdView.loadAd(Animations.adRequest);
		Animations.nativeAdView.loadAd(Animations.adRequest);
		Animations.secondNativeAdView.loadAd(Animations.adRequest);
		Animations.listAdView.loadAd(Animations.adRequest);
		Animations.exitAdView.loadAd(Animations.adRequest);
		Animations.exitAdView.loadAd(Animations.adRequest);
		Animations.nativeAdView.loadAd(Animations.adRequest);
		Animations.secondNativeAdView.loadAd(Animations.adRequest);
		Animations.listAdView.loadAd(Animations.adRequest);
		Animations.popupAdView.loadAd(Animations.adRequest);

		// we register the AdMob banner ad
		bannerAdView = findViewById(R.id.adView3);
		bannerAdView.setVisibility(View.GONE);
		bannerAdView.loadAd(Animations.adRequest);

		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){

				super.onAdLoaded();

				new Handler().postDelayed(new Runnable() {
					public void run() {
						bannerAdView.setVisibility(View.VISIBLE);
						bannerVisible = true;
					}
				}, 2500);
			}
			@Override
			public void onAdFailedToLoad(int errorCode){

				bannerAdView.setVisibility(View.GONE);

				if (bannerRetryCount < 5){
					bannerAdView.loadAd(Animations.adRequest);
					bannerRetryCount++;
				}else{
					bannerVisible = false;
				}
			}
		});

		// we setup the AdMob ad listener
		setupAdListeners();

		//mark all tabs for refresh
		MainPagerAdapter adapter =
				(MainPagerAdapter) viewPager.getAdapter();

		// Five true flags, one per tab, make the adapter refresh every tab after ads are requested
		// again.
		boolean[] refreshAllTabs = {true, true, true, true, true};

		adapter.setRefreshFlags(refreshAllTabs);
	}

	// a public flag; when set, onResume shows the banner again after a delay
	public static boolean needAdReload = false;
}
