/*
 * Runs the app's main screen frame: a toolbar, a navigation drawer, a content frame whose fragment
 * is swapped on demand, and a small audio player bar. A drawer selection is stored and acted on
 * only once the drawer has closed. Both drawer items and the toolbar's overflow menu end in
 * handleNavigationItem, which builds a fragment and passes it to showFragment. The shared field
 * currentFragment decides what the toolbar buttons, the back key and the overflow menu do, and
 * fragments may also set it themselves. For the player, the activity registers itself and a
 * PlaybackCallback with PlayerManager; a one-second tick on the handler field then keeps the seek
 * bar and time labels current while audio plays, and onDestroy cancels it. The night-mode switch
 * and a successful payment both start PIBActivity with CLEAR_TOP and finish this activity.
 */
package com.lorbelix.pib.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.fragments.AboutUsFragment;
import com.lorbelix.pib.fragments.BackgroundFragment;
import com.lorbelix.pib.fragments.BaseFragment;
import com.lorbelix.pib.fragments.BookmarkItemsFragment;
import com.lorbelix.pib.fragments.BrowseByMinistry;
import com.lorbelix.pib.fragments.CabinetDecisionsFragment;
import com.lorbelix.pib.fragments.FactsheetFragment;
import com.lorbelix.pib.fragments.FeaturedNewsFragment;
import com.lorbelix.pib.fragments.HomeFragment;
import com.lorbelix.pib.fragments.InfographicFragment;
import com.lorbelix.pib.fragments.InitiativePagerFragment;
import com.lorbelix.pib.fragments.NewsOnAirPagerFragment;
import com.lorbelix.pib.fragments.OfflineItemsPagerFragment;
import com.lorbelix.pib.fragments.PhotoFragment;
import com.lorbelix.pib.fragments.SettingsFragment;
import com.lorbelix.pib.fragments.StoryDetailsFragment;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.manager.PlaylistManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.payment.PurchaseManager;
import com.lorbelix.pib.reader.PIBStyleSettings;
import com.lorbelix.pib.reader.ReaderUtils;
import com.lorbelix.pib.typeface.LocaleWrapper;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.views.GoAdsFreeDialog;
import com.lorbelix.pib.views.LanguageSelectionDialog;

import java.util.concurrent.TimeUnit;

import lib.player.PlayerManager;
import lib.player.api.PlayerControls;
import lib.player.util.PlaybackCallback;
import lib.player.util.PlayerConstants;
import lib.player.util.PlayerController;
import lib.player.util.PlayerListener;
import lib.player.util.PlayerStatus;

/**
 * Acts as the listener for four sources, all wired in onCreate or registerPurchaseListener: clicks
 * on the toolbar buttons, the night-mode switch, purchase outcomes, and PlayerListener events sent
 * by PlayerManager.
 */
public class BaseActivity extends AppCompatActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PurchaseManager.PurchaseListener, PlayerListener {

    /**
     * The screen that toolbar, back and menu handling dispatch to. handleNavigationItem and
     * setCurrentFragment both write it, and most callers use it without a null check, so it must
     * be set before the first tap or back press.
     */
    protected BaseFragment currentFragment;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView pageTitleView, pageRefreshTimeView;
    private TextView noContentView;
    private ProgressBar progressBar;
    /**
     * Paired with navigationPending. These two fields hold a drawer selection until the drawer has
     * finished closing. The default is the home item.
     */
    private int pendingNavItemId = R.id.navigation_item_home;
    private boolean navigationPending = false;
    /**
     * One dialog reference is kept, so showProgressDialog can replace a visible dialog and
     * dismissProgressDialog can close it.
     */
    private ProgressDialog progressDialog;
    private View playerLayout;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private TextView playerText;
    private TextView startTimerView;
    private TextView endTimerView;
    private ProgressBar playerProgressBar;
    private SwitchCompat nightModeSwitch;
    private int seekPosition = 0;
    /**
     * Built when the activity is constructed, so it posts to the main looper. It carries only the
     * progress tick from updateProgressLoop, which is cleared both there and in onDestroy.
     */
    private final Handler handler = new Handler();


    /**
     * Set in onCreate from the system service and null before that. It is protected so subclasses
     * can inflate views with it.
     */
    protected LayoutInflater layoutInflater;
    /**
     * Playback callbacks registered under the same key as the activity's PlayerListener. Each
     * handler that touches views posts the work through runOnUiThread, so it runs on the UI thread
     * whichever thread the player calls from, and returns early once the activity is finishing.
     */
    private PlaybackCallback playerListener = new PlaybackCallback() {


        @Override
        public void onPlaybackStopped(PlayerControls player) {
        }

        @Override
        public void onPlaybackStarted(PlayerControls player) {
            if (isFinishing())
                return;
            runOnUiThread(new Runnable() {
                public void run() {
                    // setupSeekBar sets the bar's maximum to the track length and starts the tick.
                    // updatePlayPauseButton then chooses between the spinner and the button.
                    setupSeekBar();
                    updatePlayPauseButton();
                }
            });

        }



        @Override
        public void onPlaybackError(final PlayerControls player, final int what, int extra) {

            if (isFinishing())
                return;
            // Only these two values, the framework player's load failures, are acted on, and both
            // close the player bar through onComplete. Every other error is ignored here.
            if (what == -1000 || what == -1001) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BaseActivity.this.onComplete();
                    }
                });
            }
        }

        @Override
        public void onInfo(PlayerControls player,int what,int extra) {
        }


        @Override
        public void onBufferedPercentChanged(final PlayerControls player, final int percent) {
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                public void run() {
                    // The buffered percent is shown only while buffering.
                    if (PlayerStatus.getInstance(BaseActivity.this).isBuffering()) {
                        updateBufferProgress(player, percent);
                    }
                }
            });
        }

    };

    /**
     * Steps run in a fixed order: theme, content view, toolbar views, window colours, drawer and
     * toggle, player bar views, then player listeners and the language dialog. restorePlayerBar
     * must come after playerLayout, playerText, playPauseButton, playerProgressBar and the seek
     * bar views are found, because it writes to all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up. Constants.nightMode selects the night variant, and the night-mode switch
        // below writes it.
        if(Constants.nightMode)
        {
            setTheme(R.style.AppThemeNight);
        }else{
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth);
        // Only initialisation happens here. The activity is handed to PurchaseManager as a
        // listener later, in registerPurchaseListener.
        PurchaseManager.getInstance().init(this,null);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Further down, this navigation-icon listener is replaced by one that calls toggleDrawer,
        // so taps on that icon never reach onClick.
        toolbar.setNavigationOnClickListener(this);
        pageTitleView = (TextView) toolbar.findViewById(R.id.pageTitle);
        pageRefreshTimeView = (TextView) toolbar.findViewById(R.id.pageLastRefreshTime);
        noContentView = (TextView) findViewById(R.id.noContentTextView);


        // refreshTextSizes later reapplies the same large size to the title and no-content views.
        pageTitleView.setTextSize(AppUtils.getLargeFontSize());
        pageRefreshTimeView.setTextSize(AppUtils.getSmallFontSize());
        noContentView.setTextSize(AppUtils.getLargeFontSize());

        AppUtils.setupViews(this, R.style.text_style_title, pageTitleView);
        AppUtils.setupViews(this, R.style.text_style_title, noContentView);
        AppUtils.setupViews(this, R.style.text_style_story, pageRefreshTimeView);

        toolbar.findViewById(R.id.action_save_offline).setOnClickListener(this);
        toolbar.findViewById(R.id.moreOptions).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressDialog);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Drawing system bar backgrounds and clearing translucent status are what let
        // setStatusBarColor take effect. The colour setters exist only from Lollipop on, hence the
        // version check.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(Constants.nightMode) {
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_night));
                window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color_night));
            }else{
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
                window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        // The switch is in the drawer's first header view. It is set from Constants.nightMode
        // before its listener is attached, so this initial setChecked does not trigger the restart
        // in onCheckedChanged.
        nightModeSwitch = (SwitchCompat) navigationView.getHeaderView(0).findViewById(R.id.menuDataSaveSwitch_switch);
        nightModeSwitch.setChecked(Constants.nightMode);
        nightModeSwitch.setOnCheckedChangeListener(this);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The selected item is handled once the drawer has closed
                pendingNavItemId = menuItem.getItemId();
                menuItem.setChecked(true);
                // This flag separates a close caused by a selection from one where the user just
                // dismissed the drawer. Only the first kind navigates.
                navigationPending = true;
                drawerLayout.closeDrawer(navigationView);
                return true;
            }
        });

        // Besides drawing the drawer icon, the toggle runs the pending navigation on close, so the
        // fragment swap happens after the drawer has finished closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (navigationPending) {
                    // The flag is cleared before navigating, so a later plain close does not
                    // repeat the same item.
                    navigationPending = false;
                    handleNavigationItem(pendingNavItemId);
                }
            }
        };
        // Every tap on the navigation icon goes through toggleDrawer. That method goes back
        // instead of opening the drawer when the current fragment asks for it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // syncState aligns the toolbar icon with the drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        seekBar =(SeekBar)findViewById(R.id.seekBar);
        endTimerView = (TextView)findViewById(R.id.tvPlayerEndTimer);
        startTimerView = (TextView)findViewById(R.id.tvPlayerStartTimer);
        playerText = (TextView) findViewById(R.id.playerText);
        playPauseButton = (ImageView) findViewById(R.id.playPause);
        playerProgressBar = (ProgressBar) findViewById(R.id.playerProgressBar);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setFocusable(false);
        seekBar.setPadding(0, 0, 0, 0);
        playerLayout = findViewById(R.id.playerLayout);
        // If a player and a current track already exist, the bar is shown with that track's state.
        // Otherwise it stays as inflated.
        restorePlayerBar();
        // The activity is registered twice under one key string: as an extra listener receiving
        // onPlay, onPaused, onStopped and onComplete, and through playerListener as a playback
        // callback.
        PlayerManager.registerExtraListener("LISTENER_KEY_PLAYER_ACTIVITY", this);
        PlayerManager.registerListener("LISTENER_KEY_PLAYER_ACTIVITY",playerListener);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is set from isServiceActive before the toggle request goes out. The
                // PlayerListener callbacks onPlay and onPaused set it again from the state the
                // player reports.
                if(PlayerManager.isServiceActive()){
                    playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                }else {
                    playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                }
                PlayerManager.playPauseWithReason(BaseActivity.this, PlayerConstants.PauseReasons.MEDIA_BUTTON_TAP);
            }
        });
        // The language dialog appears on each creation until PREF_LANGUAGE_DIALOG is stored as
        // true. This class only reads that flag.
        if(!AppPreferences.getInstance().getBoolean("PREF_LANGUAGE_DIALOG",false)){
            LanguageSelectionDialog languageSelectionDialog = new LanguageSelectionDialog(this);
            languageSelectionDialog.show();
        }

    }

    /**
     * Whether a tap on the navigation icon goes back from the current fragment.
     * @return boolean Value
     */
    public boolean currentFragmentNavigatesBack() {
        // Requires currentFragment to be set, since the call is made on it directly.
        return currentFragment.navigatesBack();
    }


    /**
     * Replaces the current fragment and adds it to the back stack
     *
     * @param fragmentToShow fragment that has to be shown on screen
     * @param tag            Fragment tag that needs to show on screen, if null, tag will be Fragment class name
     * @param clear          If back stack needs to e cleared or not
     */
    protected void showFragment(Fragment fragmentToShow, String tag, boolean clear) {

        // TextUtils.isEmpty catches both null and "". The fallback tag is the fragment's full
        // class name, so two instances of the same class share one tag.
        if (TextUtils.isEmpty(tag))
            tag = fragmentToShow.getClass().getName();
        // With a null name and POP_BACK_STACK_INCLUSIVE, the whole back stack is popped. This pop is queued, unlike the immediate pop used for HomeFragment
        // below.
        if (clear)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Home always clears the stack synchronously, even when clear is false. The home
        // transaction below therefore starts from an empty back stack, and the home entry it adds
        // is the only one.
        if(fragmentToShow instanceof HomeFragment){
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        try {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Only StoryDetailsFragment gets a transition, the close animation. Every other screen
            // is swapped without one.
            if(fragmentToShow instanceof StoryDetailsFragment)
                 fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            // Every screen, home included, is added to the back stack under its tag.
            // commitAllowingStateLoss lets the commit go ahead after state has been saved, though
            // the change may then be lost on restore. An IllegalStateException from the
            // transaction is caught and dropped.
            fragmentTransaction.replace(R.id.content_frame, fragmentToShow, tag);
            fragmentTransaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {

        }
        // The drawer close is still scheduled when the transaction threw.
        closeDrawerDelayed();
    }

    /**
     * Closes the navigation drawer after a short delay
     */
    public void closeDrawerDelayed() {
        // Uses a new Handler on the calling thread's looper rather than the handler field, so the
        // clearing in onDestroy and updateProgressLoop does not cancel this close. The caller must
        // be on a thread with a looper, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, 200);
    }

    /**
     * Forwards to the current fragment, so code holding only the activity can save a story.
     */
    public void saveStoryOffline(Stories.Story story) {
        currentFragment.saveStoryOffline(story);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onClick(View v) {
        // Handles the two toolbar buttons registered in onCreate. Any other view that routes its
        // click here falls to the default case, which calls AppCompatActivity's back handling and
        // skips this class's onBackPressed rules.
        switch (v.getId()) {
            // On click of offline toggle
            case R.id.action_save_offline:
                // The save-offline button is routed to the fragment's onSaveOfflineClicked.
                currentFragment.onSaveOfflineClicked();
                break;
            case R.id.moreOptions:
                // The global menu is filtered by the current fragment's type before it is shown.
                // Any item picked goes through handleNavigationItem, just like a drawer item.
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.inflate(R.menu.global);
                // Inside a story, refresh, copy and the separate reading-mode item are hidden and
                // the original item is shown. That item is retitled "Reading Mode" when the story
                // is not currently styled.
                if (currentFragment instanceof StoryDetailsFragment){
                    popupMenu.getMenu().findItem(R.id.action_refresh).setVisible(false);
                    MenuItem originalItem = popupMenu.getMenu().findItem(R.id.navigation_item_original);
                    if(!((StoryDetailsFragment)currentFragment).isStyledStories()){
                        originalItem.setTitle("Reading Mode");
                    }
                    popupMenu.getMenu().findItem(R.id.navigation_item_original).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.navigation_item_copy).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.navigation_item_redingmode).setVisible(false);
                }
                // On home, the ads-free item appears only while isPurchased is false, and the
                // open-copied-URL item is always shown.
                if (currentFragment instanceof HomeFragment){
                    if(!PurchaseManager.getInstance().isPurchased()){
                        popupMenu.getMenu().findItem(R.id.navigation_item_adsfree).setVisible(true);
                    }
                    popupMenu.getMenu().findItem(R.id.navigation_item_opencopiedurl).setVisible(true);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // handleNavigationItem returns true for every id, so each click counts as
                        // consumed.
                        return handleNavigationItem(item.getItemId());
                    }
                });
                popupMenu.show();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Goes back if the current fragment asks for it, otherwise toggles the drawer between open and closed
     */
    private void toggleDrawer() {
        if (currentFragmentNavigatesBack()) {
            onBackPressed();
        } else {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
        }
        drawerToggle.syncState();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The system title is set as well. The null check covers calls made before onCreate has
        // found the toolbar's title view.
        super.setTitle(title);
        if (pageTitleView != null)
            pageTitleView.setText(title);
    }

    public void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    public void setSaveOfflineVisibility(int visibility) {
        toolbar.findViewById(R.id.action_save_offline).setVisibility(visibility);
    }

    public void setMoreOptionsVisibility(int visibility) {
        toolbar.findViewById(R.id.moreOptions).setVisibility(visibility);
    }

    /**
     * A null or empty value hides the label. Otherwise "10:30" is shown as "(Refreshed on:
     * 10:30)".
     */
    public void setRefreshTime(String title) {
        if (TextUtils.isEmpty(title))
            toolbar.findViewById(R.id.pageLastRefreshTime).setVisibility(View.GONE);
        else {
            toolbar.findViewById(R.id.pageLastRefreshTime).setVisibility(View.VISIBLE);
            ((TextView) toolbar.findViewById(R.id.pageLastRefreshTime)).setText("(Refreshed on: " + title+")");
        }
    }

    /**
     * Swaps the drawer icon for the up arrow, and showDrawerIndicator reverses both settings. Taps
     * on the icon still go through toggleDrawer in either mode.
     */
    public void enableUpButton() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    public void showDrawerIndicator(){
        drawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * When offlineFlag is false the save icon is shown, and when it is true the delete icon.
     * Visibility is applied in both cases.
     */
    public void setSaveOfflineIcon(int visibility, boolean offlineFlag) {
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.action_save_offline);
        imageView.setVisibility(visibility);
        if (!offlineFlag) {
            imageView.setImageResource(R.drawable.ic_action_offline_white);
        } else {
            imageView.setImageResource(R.drawable.ic_action_delete_white );
        }
    }

    /**
     * Turns on progress bar visibility
     */
    public void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off progress bar visibility
     */
    public void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks run in order. An open drawer is closed first. On home the activity finishes rather
     * than popping the home entry left on the back stack. The story, offline and news-on-air
     * screens get restoreActionBar and nothing else here. Every other screen pops the back stack.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        }else if(currentFragment instanceof HomeFragment){
            finish();
            return;
        }else if(currentFragment instanceof StoryDetailsFragment || currentFragment instanceof OfflineItemsPagerFragment || currentFragment instanceof NewsOnAirPagerFragment){
            currentFragment.restoreActionBar();
            return;
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Gives fragments the framework's back behaviour, without the drawer and fragment-type rules
     * of onBackPressed.
     */
    public void defaultBackPressed() {
        super.onBackPressed();
    }

    /**
     * A null or empty message hides the view, and any other text is shown. Nothing happens before
     * onCreate has found the view.
     */
    public void setNoContentMessage(String string) {
        if (noContentView != null) {
            if (TextUtils.isEmpty(string))
                noContentView.setVisibility(View.GONE);
            else {
                noContentView.setText(string);
                noContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Syncs the drawer toggle state
     */
    public void syncDrawerState() {
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by drawer selections, after the drawer closes, and by the overflow menu. Each screen
     * case builds a new fragment only when the current one is of another type, so picking the
     * active screen again does nothing. Unknown ids also return true.
     */
    public boolean handleNavigationItem(int itemId) {
        switch (itemId) {
            case R.id.action_refresh:
                // Refresh stays on the current screen and asks it to reload.
                currentFragment.reloadStories();
                return true;
            case R.id.navigation_item_home:
                if (!(currentFragment instanceof HomeFragment)) {
                    // currentFragment is assigned before the transaction, so type checks see the
                    // new screen at once even though the commit runs later. Home is the only
                    // screen shown with clear set to true.
                    currentFragment = new HomeFragment();
                    showFragment(currentFragment, null, true);
                }
                return true;
            case R.id.navigation_item_featured_stories:
                if (!(currentFragment instanceof FeaturedNewsFragment)) {
                    currentFragment = new FeaturedNewsFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_featured_photo:
                if (!(currentFragment instanceof PhotoFragment)) {
                    currentFragment = new PhotoFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_cabinet_decision:
                if (!(currentFragment instanceof CabinetDecisionsFragment)) {
                    currentFragment = new CabinetDecisionsFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_ddnews:
                if (!(currentFragment instanceof DDNewsFragment)) {
                    currentFragment = new DDNewsFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_ministry_decision:
            // Two menu ids lead to the same ministry browser.
            case R.id.navigation_item_oldnews:
                if (!(currentFragment instanceof BrowseByMinistry)) {
                    currentFragment = new BrowseByMinistry();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_bookmark:
                if (!(currentFragment instanceof BookmarkItemsFragment)) {
                    currentFragment = new BookmarkItemsFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_keyinitiatives:
                if (!(currentFragment instanceof InitiativePagerFragment)) {
                    currentFragment = new InitiativePagerFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_about_us:
                if (!(currentFragment instanceof AboutUsFragment)) {
                    currentFragment = new AboutUsFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_factsheet:
                if (!(currentFragment instanceof FactsheetFragment)) {
                    currentFragment = new FactsheetFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_background:
                if (!(currentFragment instanceof BackgroundFragment)) {
                    currentFragment = new BackgroundFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_infographic:
                if (!(currentFragment instanceof InfographicFragment)) {
                    currentFragment = new InfographicFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            case R.id.navigation_item_offline:
                if (!(currentFragment instanceof OfflineItemsPagerFragment)) {
                    currentFragment = new OfflineItemsPagerFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            // Unlike the other screens, this case does not assign currentFragment. The type check
            // above can therefore match only if the settings fragment registers itself through
            // setCurrentFragment.
            case R.id.navigation_item_settings:
                if (!(currentFragment instanceof SettingsFragment)) {
                    showFragment(new SettingsFragment(), null, false);
                }
                return true;
            case R.id.navigation_item_news_on_air:
                if (!(currentFragment instanceof NewsOnAirPagerFragment)) {
                    currentFragment = new NewsOnAirPagerFragment();
                    showFragment(currentFragment, null, false);
                }
                return true;
            // The dialog opens whatever the purchase state. Only the menu filtering in onClick
            // hides this item once something is purchased.
            case R.id.navigation_item_adsfree:
                GoAdsFreeDialog goAdsFreeDialog = new GoAdsFreeDialog(BaseActivity.this);
                goAdsFreeDialog.show();
                return true;
            // Outside a story, the URL is read from the clipboard and passed to
            // ReaderUtils.openUrlInWebView. Inside a story, the story's own URL and Story object
            // go to openStoryInWebView instead. In either case an empty URL only shows a toast.
            case R.id.navigation_item_opencopiedurl:
                if (!(currentFragment instanceof StoryDetailsFragment)) {
                    String urlCopied = ReaderUtils.getUrlFromClipboard();
                    if(!TextUtils.isEmpty(urlCopied))
                        ReaderUtils.openUrlInWebView(this,urlCopied,null);
                    else
                        Toast.makeText(this,"No url copied!", Toast.LENGTH_SHORT).show();
                }else{
                    String urlCopied = ((StoryDetailsFragment)currentFragment).getStoryUrl();
                    Stories.Story story = ((StoryDetailsFragment)currentFragment).getStory();
                    if(!TextUtils.isEmpty(urlCopied))
                        ReaderUtils.openStoryInWebView(this,urlCopied,false,story);
                    else
                        Toast.makeText(this,"No url copied!", Toast.LENGTH_SHORT).show();
                }
                return true;
            // Acts only inside a story. On other screens the item does nothing and still returns
            // true.
            case R.id.navigation_item_copy:
                if (currentFragment instanceof StoryDetailsFragment) {
                    String url = ((StoryDetailsFragment)currentFragment).getStoryUrl();
                    if(!TextUtils.isEmpty(url))
                        ReaderUtils.copyToClipboard(url);
                    else
                        Toast.makeText(this,"No url copied!", Toast.LENGTH_SHORT).show();
                }
                return true;
            // Flips the story between styled and original. The popup chooses this item's title
            // from isStyledStories before showing.
            case R.id.navigation_item_original:
                if (currentFragment instanceof StoryDetailsFragment) {
                    ((StoryDetailsFragment)currentFragment).toggleStyledStories();
                }
                return true;
            // Inside a story this makes the same openStoryInWebView call as the open-copied-URL
            // item does there.
            case R.id.navigation_item_redingmode:
                if (currentFragment instanceof StoryDetailsFragment) {
                    String readingModeUrl = ((StoryDetailsFragment)currentFragment).getStoryUrl();
                    Stories.Story readingModeStory = ((StoryDetailsFragment)currentFragment).getStory();
                    if(!TextUtils.isEmpty(readingModeUrl))
                        ReaderUtils.openStoryInWebView(this,readingModeUrl,false,readingModeStory);
                    else
                        Toast.makeText(this,"No url copied!", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Hands this activity, which implements PurchaseListener, to PurchaseManager.purchase. The
     * outcome arrives in onPaymentOutcome.
     */
    public void registerPurchaseListener(){
        PurchaseManager.getInstance().purchase(this,this);
    }

    /**
     * Only the title and no-content sizes are reapplied. The refresh-time label keeps the small
     * size set in onCreate.
     */
    public void refreshTextSizes() {
        pageTitleView.setTextSize(AppUtils.getLargeFontSize());
        noContentView.setTextSize(AppUtils.getLargeFontSize());
    }
    /**
     * All three branches end by creating a new indeterminate dialog with an empty title and the
     * message followed by a tab. A dialog already on screen is dismissed first, so only one shows.
     * Nothing is shown while the activity is finishing, and any exception from showing is
     * swallowed.
     */
    public void showProgressDialog(Boolean cancelable,String message){
        if(!isFinishing()){
            try{
                if(progressDialog == null){
                    progressDialog = ProgressDialog.show(this, "", message+"\t", true, cancelable);
                }else if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(this, "", message+"\t", true, cancelable);
                }else{
                    progressDialog = ProgressDialog.show(this, "", message+"\t", true, cancelable);
                }
            }catch(Exception e ){

            }
        }

    }

    /**
     * Does nothing when no dialog exists or it is already hidden. An IllegalArgumentException from
     * dismiss is caught and ignored.
     */
    public void dismissProgressDialog(){
        try{
            if(progressDialog!=null){
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }catch (IllegalArgumentException e){

        }

    }

    @Override
    public void onStateChanged(boolean newState, boolean oldState) {

    }

    @Override
    public void onModeChanged(boolean newMode, boolean oldMode) {

    }

    public View getPlayerLayout() {
        return playerLayout;
    }

    /**
     * Playing takes the visible branch of updatePlayerState: the bar is shown with the pause icon
     * and the current track's title.
     */
    @Override
    public void onPlay() {
        updatePlayerState(false);
    }

    /**
     * When state is true, only the icon changes, to play, and the bar and title are left alone.
     * When it is false, the bar is made visible, the pause icon set and the current track's title
     * read, so PlaylistManager must have a current track.
     */
    public void updatePlayerState(boolean state){
        final View playerView = getPlayerLayout();
        if(state){
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }else{
            playerView.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            playerText.setText(PlaylistManager.getInstance().getTrack(lib.player.constants.Constants.PlaySequenceType.CURRENT).getTitle());
        }
    }

    /**
     * Nothing happens unless both a player and a current track exist. A playing player gets the
     * pause icon plus the seek bar and its tick. Otherwise the play icon shows and the spinner is
     * hidden.
     */
    public void restorePlayerBar() {
        final View playerView = getPlayerLayout();
        if (PlayerManager.getPlayer() != null && PlaylistManager.getInstance().getTrack(lib.player.constants.Constants.PlaySequenceType.CURRENT) != null) {
            playerView.setVisibility(View.VISIBLE);
            playerText.setText(PlaylistManager.getInstance().getTrack(lib.player.constants.Constants.PlaySequenceType.CURRENT).getTitle());
            if (PlayerManager.getPlayer().isPlaying()) {
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                setupSeekBar();
                updatePlayPauseButton();
            } else {
                playPauseButton.setVisibility(View.VISIBLE);
                playerProgressBar.setVisibility(View.GONE);
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }
    }

    @Override
    public void onPaused() {
        // Pausing swaps only the icon to play and leaves the bar and title as they are.
        updatePlayerState(true);
    }


    @Override
    public void onStopped() {
        // Stopping takes the visible branch, then rebuilds the seek bar. setupSeekBar clears the
        // pending tick and posts no new one unless the player still reports playing.
        updatePlayerState(false);
        setupSeekBar();
    }

    @Override
    public void onComplete() {
        // The play icon is set before the whole bar is hidden. playerListener's error handling
        // also ends here.
        updatePlayerState(true);
        if(getPlayerLayout() != null)
            getPlayerLayout().setVisibility(View.GONE);
    }

    /**
     * The base context is wrapped by LocaleWrapper before the activity uses it, so resources are
     * resolved through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    /**
     * Called when playback starts, stops, or is restored on creation. The order is: reset the
     * maximum and the buffer shading, install the drag listener, run one tick, then choose the
     * icon from PlayerStatus.
     */
    private void setupSeekBar(){
        int totalDurationTime = 0;
        try{
            // The length becomes the bar maximum, and it stays 0 if the player throws
            // IllegalStateException.
            totalDurationTime = PlayerManager.getPlayer().getDuration();
        }catch(IllegalStateException e){

        }

        seekBar.setMax(totalDurationTime);
        seekBar.setSecondaryProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only when the drag ends, using the bar's progress in
                // milliseconds.
                PlayerController.seekTo(BaseActivity.this, BaseActivity.this.seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Runs for user drags and for programmatic setProgress from the tick, so the
                    // labels follow both. For example, 125000 ms shows " 2:05", with minutes
                    // padded to two characters, and on a 200000 ms track the remaining label shows
                    // " 1:15".
                    int startDuration = progress;
                    String startTimer = String.format("%2d:%02d",
                            TimeUnit.MILLISECONDS.toSeconds(startDuration) / 60,
                            TimeUnit.MILLISECONDS.toSeconds(startDuration) % 60);
                    startTimerView.setText(startTimer);

                    startDuration = PlayerManager.getPlayer().getDuration() - progress;
                    startTimer = String.format("%2d:%02d",
                            TimeUnit.MILLISECONDS.toSeconds(startDuration) / 60,
                            TimeUnit.MILLISECONDS.toSeconds(startDuration) % 60);
                    endTimerView.setText(startTimer);
                    seekPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs one update now. updateProgressLoop reposts itself only while playing.
        updateProgressLoop();
        if(PlayerStatus.getInstance(this).isPlaying() || PlayerStatus.getInstance(this).isBuffering())
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        else
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    protected void onDestroy() {
        // The one-second progress tick would otherwise go on holding this closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A single tick reads position and length, updates the bar, its buffer shading and both
     * labels, then posts the next tick one second later if the player is still playing. When the
     * player reports looping it returns right after clearing, so no tick stays pending.
     */
    private void updateProgressLoop() {

        // Clearing first keeps at most one pending tick, so repeated setupSeekBar calls do not
        // stack loops, and a refresh after Stop leaves no tick to run once the service is gone.
        handler.removeCallbacksAndMessages(null);
        if(PlayerManager.getPlayer().isLooping())
            return;

        int currentPosition;
        int duration = 0;
        try {
            // The position is the progress and the length the maximum. Both fall back to 0 on
            // IllegalStateException.
            currentPosition = PlayerManager.getPlayer().getCurrentPosition();
            duration = PlayerManager.getPlayer().getDuration();
        } catch (IllegalStateException e) {
            currentPosition = 0;
        }
        // When the try falls back, both values end up 0, whichever call threw, so remaining time
        // is 0 as well.
        int remainingMillis = duration - currentPosition;
        seekBar.setProgress(currentPosition);
        seekBar.setMax(duration);
        seekBar.setSelected(false);

        // The buffer shading is the buffered percent of the length. For example, 40 percent of a
        // 200000 ms track gives 80000.
        seekBar.setSecondaryProgress((int) (PlayerManager.getPlayer().getBufferedPercentage()*.01*PlayerManager.getPlayer().getDuration()));
        String startTimer = String.format("%2d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) / 60,
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60);
        String endTimer = String.format(  "%2d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(remainingMillis) / 60,
                TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60);

        // A position above this fixed threshold is shown as 0:00, and the bar is reset to zero.
        if(currentPosition > 15958442){
            startTimer = "0:00";
            resetSeekBar();
        }
        startTimerView.setText(startTimer);
        // If the position runs past the reported length, remaining time is negative and the end
        // label keeps its previous text.
        if(remainingMillis >= 0)
            endTimerView.setText(endTimer);

        // Only a playing, non-looping player gets another tick. After a pause, one tick that was
        // already queued can still run once, then the loop stops.
        if (PlayerManager.getPlayer().isPlaying() && !PlayerManager.getPlayer().isLooping()) {
            Runnable tick = new Runnable() {

                @Override
                public void run() {
                    updateProgressLoop();
                }
            };
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Zeroes progress, buffer shading and the maximum, and sets both labels to 0:00.
     */
    private void resetSeekBar() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setMax(0);
        startTimerView.setText("0:00");
        endTimerView.setText("0:00");
    }

    public void updateBufferProgress(PlayerControls player, int bufferedPercent) {

        // Buffer shading is cleared while looping. Otherwise the buffered percent is scaled to
        // the bar maximum, so 25 over a maximum of 200000 gives 50000.
        if(PlayerManager.getPlayer().isLooping()){
            seekBar.setSecondaryProgress(0);
        }else{
            seekBar.setMax(player.getDuration());
            seekBar.setSecondaryProgress((int) (bufferedPercent * .01*player.getDuration()));
        }
    }

    /**
     * While the player reports looping, the spinner replaces the button. Otherwise the spinner is
     * hidden and the button shows pause while playing and play when not.
     */
    private void updatePlayPauseButton(){
        if(PlayerManager.getPlayer().isLooping()) {
            playerProgressBar.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.GONE);
        }
        else{
            if(PlayerManager.getPlayer().isPlaying()){
                playerProgressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            }
            else{
                playerProgressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Only outcome 0 is acted on: PIBActivity is started with CLEAR_TOP and this activity
     * finishes. Every other outcome is ignored here.
     */
    @Override
    public void onPaymentOutcome(int outcome) {
        if (outcome == 0){
            Intent mStartActivity =  new Intent(BaseActivity.this, PIBActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first for every result, so fragments still receive theirs. Only request code
        // 1001 is forwarded to PurchaseManager.
        if(requestCode == 1001)
            PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The choice is saved, the static flag updated and the style settings reloaded before the
     * restart, because onCreate in this class reads Constants.nightMode to choose the theme and
     * the bar colours.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().putBoolean("PREF_NIGHT_MODE", isChecked);
        Constants.nightMode = isChecked;
        PIBStyleSettings.getInstance().reload();
        Intent mStartActivity =  new Intent(BaseActivity.this, PIBActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        finish();
    }

    @Override
    public void onDownloadProgress(String url, int percentage) {

    }

    /**
     * Errors reported through this listener are ignored. Only playerListener's error path closes
     * the bar.
     */
    @Override
    public void onError(String url, lib.player.constants.Constants.ErrorType errorType) {

    }

    /**
     * Nothing is done here, because the seek bar gets its position from the one-second tick
     * instead.
     */
    @Override
    public void onPositionChanged(int positionInMilis) {

    }

    /**
     * These public hooks do nothing in this class.
     */
    public void onPlayerReset() {

    }

    public void onContentShown() {

    }

    public void onStoryShown() {

    }

    public void onStoryClosed() {

    }

    public void onPlayerReleased() {

    }
}
