/*
 * Hosts a two-tab screen of user apps and system apps. Checked entries arrive through putData,
 * which stores them per tab in checkedData and slides the floating menu towards the centre while
 * anything is selected. onExportClicked then either copies the formatted selection to the
 * clipboard or hands checkedData to the presenter for CSV export, depending on the "save_mode"
 * preference. Preference changes keep the title, donate button, menu icon and option items in
 * step. A purchase found by the billing helper switches the screen to its VIP state, and
 * suggestions from onSearchResults fill the search view while tab matchers map a query to a tab.
 */
package com.jalberix.pkg.ui.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.core.common.billing.BillingHelper;
import app.core.common.billing.PurchaseListener;
import app.core.common.databinding.ActivityMainBinding;
import app.core.common.databinding.DonateDialogBinding;
import app.core.common.databinding.DonateThanksBinding;
import app.core.common.prefs.PreferenceStore;

import com.android.billingclient.api.Purchase;
import com.jalberix.pkg.R;
import com.jalberix.pkg.ui.pager.PageListener;
import com.jalberix.pkg.ui.pager.ResultsPagerAdapter;
import com.jalberix.pkg.ui.model.ClipEntry;
import com.jalberix.pkg.ui.home.presenter.HomePresenter;
import com.jalberix.pkg.ui.home.presenter.HomePresenterImpl;
import com.jalberix.pkg.ui.home.listener.DataListener;
import com.jalberix.pkg.ui.widgets.Pair;
import com.jalberix.pkg.ui.widgets.search.SearchAdapter;
import com.jalberix.pkg.ui.widgets.search.SearchItem;
import com.jalberix.pkg.utility.DisplayUtils;
import com.jalberix.pkg.utility.PermissionUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, PageListener, PurchaseListener, SharedPreferences.OnSharedPreferenceChangeListener, DataListener {
    ActivityMainBinding binding;

    /**
     * These indices follow the order of the titles passed to ResultsPagerAdapter in onCreate, user
     * apps first.
     */
    private final int tabUserApps = 0, tabSystemApps = 1;
    private HomePresenter presenter;
    private ClipboardManager clipboard;
    private ResultsPagerAdapter pagerAdapter;
    private List<SearchItem> searchItems;
    private SearchAdapter searchAdapter;
    /**
     * Tracks whether toggleMenu has moved the menu aside, so repeated calls with the same action
     * neither restart the animation nor swap the icon again.
     */
    boolean menuOpen = false;
    /**
     * Keyed by tab index; putData replaces a tab's whole map each time, so a tab's selection is
     * whatever its latest report held.
     */
    private Map<Integer, Map<String, ClipEntry>> checkedData = new HashMap<>();
    /**
     * Set when a purchase query starts and cleared in onPurchasesUpdated, so at most one query is
     * in flight at a time.
     */
    private AtomicBoolean queryInProgress = new AtomicBoolean(false);
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable donateRunnable = new DonateRunnable(this);
    /**
     * Read by findTabIndex; onDestroy clears and nulls the list only when it holds entries.
     */
    List<TabMatcher> tabMatchers = new ArrayList<>();


    /**
     * getAndSet checks and marks in one atomic step, so two calls cannot both start a query. The
     * listener is added before querying so that the result reaches onPurchasesUpdated.
     */
    final void queryInAppPurchases() {
        if (!PermissionUtils.checkPermissions(this)) {
            return;
        }

        if (queryInProgress.getAndSet(true)) {
            return;
        }

        BillingHelper.getInstance().addPurchaseListener(this);
        BillingHelper.getInstance().queryPurchases(this, "inapp", getDonateSku());
    }

    /**
     * Appends each tab's formatted entries in HashMap key order, which is unspecified. A null or
     * empty map yields an empty builder, and exportData reads that as nothing to export.
     */
    private StringBuilder buildClipText() {
        StringBuilder sb = new StringBuilder();
        if (checkedData != null && checkedData.size() > 0) {
            for (Integer tabIndex : checkedData.keySet()) {
                sb.append(formatClipData(checkedData.get(tabIndex)));
            }
        }
        return sb;
    }

    private String getDonateSku() {
        return getResources().getString(R.string.sku_donate);
    }

    /**
     * Icon for the moved menu button: the copy icon in copy mode, the export icon for any other
     * mode value.
     */
    private int getSaveModeIcon(){
        if(isCopyMode()){
            return R.drawable.ic_content_copy_white_24dp;
        } else{
            return R.drawable.ic_file_export_white_24dp;
        }
    }

    /**
     * Sums the entry counts across tabs and skips null maps; for example 3 checked user apps and 2
     * checked system apps give 5.
     */
    private int countSelected() {
        int selected = 0;
        if (checkedData.size() > 0) {
            Map<String, ClipEntry> clipData;
            for (Integer tabIndex : checkedData.keySet()) {
                clipData = checkedData.get(tabIndex);
                if (clipData != null) {
                    selected += clipData.size();
                }
            }
        }
        return selected;
    }

    private void openMarketPage() {
        try {
            // The market: URI names this app's own package; the toast covers devices with no app
            // that handles the scheme.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, R.string.no_launch_market, Toast.LENGTH_SHORT).show();
        }
    }

    final void onExportClicked() {
        exportData();
    }

    /**
     * Both mode checks read "save_mode" with copy as the default, so a missing key counts as copy
     * mode, and a value matching neither string makes both checks false.
     */
    private boolean isExportCsvMode() {
        return TextUtils.equals(PreferenceStore.getInstance().getString("save_mode", "save_mode_copy"), "save_mode_export_csv");
    }

    private boolean isCopyMode() {
        return TextUtils.equals(PreferenceStore.getInstance().getString("save_mode", "save_mode_copy"), "save_mode_copy");
    }

    private void sendFeedbackEmail() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(getString(R.string.mail_to)));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.chat_with_me));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(emailIntent);
        } catch (ActivityNotFoundException anfe) {
            // When no app handles the mailto URI the error is only printed and the user sees
            // nothing.
            anfe.printStackTrace();
        }
    }

    void showDonateDialog() {
        DonateDialogBinding donateDialogBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.donate_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(donateDialogBinding.getRoot());
        // The dialog is created before the buttons are wired because both listeners are given this
        // dialog instance.
        AlertDialog dialog = builder.create();
        donateDialogBinding.btnDonate.setOnClickListener(new DonateAmountListener(this, dialog));
        donateDialogBinding.btnClose.setOnClickListener(new DonateCloseListener(this, dialog));
        dialog.show();
    }

    private void showThanksDialog() {
        DonateThanksBinding thanksBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.donate_thanks, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(thanksBinding.getRoot());
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The runnable is posted on the main-looper handler and receives the already shown dialog,
        // 3000 ms after it appears.
        handler.postDelayed(new ThanksRunnable(this, dialog), 3000);
    }

    public void exportData() {
        // The text is built even in CSV mode because its emptiness decides whether anything is
        // selected; CSV export itself receives the raw checkedData map.
        StringBuilder csv = buildClipText();
        if (!TextUtils.isEmpty(csv)) {
            if (isExportCsvMode()) {
                presenter.exportCsv(this, checkedData);
            } else {
                // The clip label is the current time in milliseconds as a string.
                ClipData clip = ClipData.newPlainText(System.currentTimeMillis() + "", csv.toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.copy_sucess), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open search view first, then the open FAB menu. Only when both are
        // closed does it show the donate dialog, and only once, because clearing
        // "show_donate_tips" lets the next back press finish normally.
        if (binding.searchView.isOpen()) {
            binding.searchView.close(true);
        } else if (binding.fabContainer.fabMenu.isOpened()) {
            binding.fabContainer.fabMenu.close(true);
        } else if (PreferenceStore.getInstance().getBoolean("show_donate_tips", true)) {
            showDonateDialog();
            PreferenceStore.getInstance().putBoolean("show_donate_tips", false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_donate:
                // Removing before posting restarts the 500 ms delay on every tap, so a burst of
                // taps runs donateRunnable once.
                handler.removeCallbacks(donateRunnable);
                handler.postDelayed(donateRunnable, 500);
                break;
            case R.id.fab_comment: {
                openMarketPage();
                break;
            }
            case R.id.fab_feedback: {
                sendFeedbackEmail();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        updateTitle(PreferenceStore.getInstance().getBoolean("is_vip"));

        // Registered here and unregistered in onDestroy, so preference changes reach this activity
        // for its whole lifetime.
        PreferenceStore.getInstance().registerListener(this);

        setSupportActionBar(binding.toolbar);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.user_apps), getString(R.string.system_apps)});
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setCurrentItem(tabUserApps);

        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.tabLayout.addOnTabSelectedListener(new TabSelectionListener());

        binding.fabContainer.fabMenu.setClosedOnTouchOutside(true);
        binding.fabContainer.fabFeedback.setOnClickListener(this);
        binding.fabContainer.fabComment.setOnClickListener(this);
        binding.fabContainer.fabDonate.setOnClickListener(this);
        // The donate button is hidden for VIP users; the comment button is hidden when "has_crash"
        // is true.
        binding.fabContainer.fabDonate.setVisibility(PreferenceStore.getInstance().getBoolean("is_vip") ? View.GONE : View.VISIBLE);
        binding.fabContainer.fabComment.setVisibility(PreferenceStore.getInstance().getBoolean("has_crash", false) ? View.GONE : View.VISIBLE);

        binding.searchView.setStyle(0);
        binding.searchView.setTheme(0);

        searchItems = new ArrayList<>();
        // searchItems is handed to the adapter, and onSearchResults refills this same list in
        // place.
        searchAdapter = new SearchAdapter(this, new ArrayList<Object>(), searchItems, 0);
        searchAdapter.setListener(new SearchListener(this));
        binding.searchView.setAdapter(searchAdapter);

        binding.fabContainer.fabMenu.getMenuButton().setOnClickListener(new MenuButtonListener(this));

        presenter = new HomePresenterImpl(this, 2);
        presenter.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Only the item matching the current mode is shown; invalidateOptionsMenu in the
        // preference listener rebuilds the menu after a switch.
        setMenuItemVisible(menu, R.id.action_mode_copy, isCopyMode());
        setMenuItemVisible(menu, R.id.action_mode_export, isExportCsvMode());
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchItems != null) {
            searchItems.clear();
            searchItems = null;
        }
        if (tabMatchers.size() > 0) {
            tabMatchers.clear();
            tabMatchers = null;
        }
        handler.removeCallbacks(donateRunnable);
        // These calls undo the registrations made in onCreate and queryInAppPurchases, so the
        // singletons stop calling back into a destroyed activity.
        BillingHelper.getInstance().removePurchaseListener(this);
        BillingHelper.getInstance().setActive(false);
        PreferenceStore.getInstance().unregisterListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            if (binding.fabContainer.fabMenu.isOpened()) {
                binding.fabContainer.fabMenu.close(true);
            }
            binding.searchView.open(true);
            return true;
        } else if (item.getItemId() == R.id.action_mode_copy) {
            PreferenceStore.getInstance().putString("save_mode", "save_mode_export_csv");
            return true;
        } else if (item.getItemId() == R.id.action_mode_export) {
            PreferenceStore.getInstance().putString("save_mode", "save_mode_copy");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is handled as the storage permission for export. Only the first
            // permission and result are checked, and a grant retries exportCsv with the current
            // selection.
            case 1: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    if (TextUtils.equals(permissions[0], Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        presenter.exportCsv(this, checkedData);
                    }
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The title changes only when VIP becomes true, while the donate button's visibility
        // follows the flag in both directions.
        if (TextUtils.equals(key, "is_vip")) {
            if (PreferenceStore.getInstance().getBoolean("is_vip", false)) {
                updateTitle(true);
            }
            binding.fabContainer.fabDonate.setVisibility(PreferenceStore.getInstance().getBoolean("is_vip") ? View.GONE : View.VISIBLE);
        } else if (TextUtils.equals(key, "save_mode")) {
            if (isCopyMode()) {
                Toast.makeText(this, R.string.switch_to_copy_mode, Toast.LENGTH_SHORT).show();
            } else if (isExportCsvMode()) {
                Toast.makeText(this, R.string.switch_to_export_csv_mode, Toast.LENGTH_SHORT).show();
            }
            // Swaps the menu icon straight away so it matches the new mode, and
            // invalidateOptionsMenu makes onCreateOptionsMenu show the other mode item.
            binding.fabContainer.fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(getSaveModeIcon()));
            invalidateOptionsMenu();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.refresh();
    }

    void selectTabMatching(CharSequence query) {
        // An empty query is ignored. The index must fall within the pager's page count, so the -1
        // returned when nothing matches leaves the current tab in place.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        int matchedTabIndex = findTabIndex(query);
        if (matchedTabIndex >= 0 && matchedTabIndex < pagerAdapter.getCount()) {
            binding.viewPager.setCurrentItem(matchedTabIndex);
        }
    }

    // 0 moves the menu button towards the center as an export button, 1 moves it back
    private void toggleMenu(int action) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        if (action == 0) {

            if (!menuOpen) {
                menuOpen = true;
                binding.fabContainer.fabMenu.close(true);
                // For example, with a width of 1080 px and 41 dp converting to 100 px, this is 540
                // - (1080 - 100) = -440, sliding the menu 440 px left. The menu is closed first so
                // its sub-buttons are collapsed before it moves.
                int fabTranslationX = (int) (width / 2 - (width - DisplayUtils.dpToPx(this, 41.0F)));
                binding.fabContainer.fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(getSaveModeIcon()));
                binding.fabContainer.fabMenu.animate().translationX(fabTranslationX).setDuration(300).setInterpolator(new FastOutSlowInInterpolator());
            }
        } else if (action == 1) {
            if (menuOpen) {
                menuOpen = false;
                binding.fabContainer.fabMenu.getMenuIconView().setImageDrawable(getResources().getDrawable(R.drawable.fab_menu));
                binding.fabContainer.fabMenu.animate().translationX(0).setDuration(300).setInterpolator(new FastOutSlowInInterpolator());
            }
        }

    }

    private void setMenuItemVisible(Menu menu, @IdRes int resId, boolean visible) {
        MenuItem menuItem = menu.findItem(resId);
        // The null check lets a menu without that item pass without error.
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    private void updateTitle(boolean isVip) {
        SpannableString titleSS;
        if (isVip) {
            String vipText = getString(R.string.vip);
            titleSS = new SpannableString(getString(R.string.home_title, vipText));
            // Colours the last vipText.length() characters. For a title "Pkg VIP" (7 characters)
            // and vipText "VIP" (3) the span covers 4 to 7, which is the VIP text only when the
            // home_title format ends with it.
            titleSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.golden)), titleSS.length() - vipText.length(), titleSS.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            titleSS = new SpannableString(getString(R.string.app_name));
        }
        binding.toolbar.setTitle(titleSS);
    }

    /**
     * Produces one line per entry from the clip_data format with name, version name and package
     * name, in the map's iteration order. A null or empty map gives an empty builder.
     */
    public StringBuilder formatClipData(Map<String, ClipEntry> entryMap) {
        StringBuilder sb = new StringBuilder();
        if (entryMap != null && entryMap.size() > 0) {
            for (ClipEntry entry : entryMap.values()) {
                sb.append(getString(R.string.clip_data, entry.getName(), entry.getVersionName(), entry.getPackageName()));
                sb.append("\n");
            }
        }
        return sb;
    }


    @Override
    public void putData(int tabIndex, Map<String, ClipEntry> clipData) {
        // An empty map still replaces the tab's earlier selection. Clearing one tab while the
        // other holds 2 entries gives a count of 2, so the menu stays moved aside.
        checkedData.put(tabIndex, clipData);
        if (countSelected() > 0) {
            toggleMenu(0);
        } else {
            toggleMenu(1);
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // The flag is cleared before the purchase check, so a later query can start whether or not
        // a purchase was found. With no matching purchase nothing else changes.
        queryInProgress.set(false);
        if (BillingHelper.findPurchase(purchases) == null) {
            return;
        }
        binding.fabContainer.fabMenu.showMenu(true);
        updateTitle(true);
        showThanksDialog();
    }

    @Override
    public void onSearchResults(Pair<List<Object>, Map<CharSequence, Integer>> results) {
        // Only the keys of results.second become suggestions; results.first is not used here. The
        // adapter is set again after refilling so the view picks up the new items.
        if (results == null) {
            return;
        }
        //noinspection ConstantConditions
        searchItems.clear();
        if (results.second != null) {
            for (Map.Entry<CharSequence, Integer> linkEntry : results.second.entrySet()) {
                searchItems.add(new SearchItem(linkEntry.getKey().toString()));
            }
        }
        searchAdapter.setItems(searchItems);
        binding.searchView.setAdapter(searchAdapter);
    }

    /**
     * Null matchers are ignored, so findTabIndex never has to check for them.
     */
    public void addTabMatcher(TabMatcher tabMatcher) {
        if (tabMatcher != null) {
            tabMatchers.add(tabMatcher);
        }
    }

    /**
     * Returns the largest index any matcher reports, or -1 when there are no matchers or none
     * match; for example results -1, 1 and 0 give 1.
     */
    public int findTabIndex(CharSequence title) {
        int tabIndex = -1;
        if (tabMatchers.size() > 0) {
            for (TabMatcher tabMatcher : tabMatchers) {
                tabIndex = Math.max(tabMatcher.matchTab(title), tabIndex);
            }
        }
        return tabIndex;
    }

    private class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Keeps the pager in step when a tab is tapped.
            binding.viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Implementations return a tab index for the key. Because findTabIndex starts from -1 and
     * takes the maximum, any negative value counts as no match.
     */
    public interface TabMatcher {
        int matchTab(CharSequence key);
    }
}
