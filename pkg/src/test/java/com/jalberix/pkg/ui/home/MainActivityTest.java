/*
 * Robolectric tests that drive MainActivity through its views, menu items and callbacks against
 * three apps installed by Start.launch: Alpha and Beta as user apps and Gamma as a system app.
 * Field initialisers run for each test, so every test gets freshly installed packages and a new
 * activity. The main looper is paused, so delayed tasks run only when idle advances its clock.
 * check clicks a list row and then runs pending work; icon reads the resource id the menu icon
 * drawable was created from.
 */
package com.jalberix.pkg.ui.home;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import app.core.common.billing.BillingHelper;
import app.core.common.databinding.ActivityMainBinding;
import app.core.common.databinding.FabContainerBinding;
import app.core.common.prefs.PreferenceStore;

import com.android.billingclient.api.Purchase;
import com.jalberix.pkg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Start.launch();
    private final ActivityMainBinding binding = activity.binding;
    private final FabContainerBinding fab = binding.fabContainer;

    private void idle(long millis) {
        // Advances the main looper clock by the given milliseconds and runs the tasks due in that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void check(int tab, int row) {
        // In multiple-choice mode a click toggles the row's checked state; the row is passed as
        // both position and id. The idle then runs anything posted within the next second.
        Start.list(activity, tab).performItemClick(null, row, row);
        idle(1000);
    }

    private int icon() {
        return shadowOf(fab.fabMenu.getMenuIconView().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchListsUserAndSystemApps() {
        assertEquals("Packages", binding.toolbar.getTitle().toString());
        ListView user = Start.list(activity, 0);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, user.getChoiceMode());
        // Three user entries with Beta at position 2; Gamma shows only on the system tab.
        assertEquals(3, user.getCount());
        assertEquals("Beta", user.getItemAtPosition(2).toString());
        assertEquals("Gamma", Start.list(activity, 1).getItemAtPosition(0).toString());
    }

    @Test
    public void menuButtonMovesWhileAnyTabHasSelection() {
        // Trace: checking Alpha moves the menu left and shows the copy icon. A check on tab 1
        // followed by unchecking Alpha keeps menuOpen true, because tab 1 still has a selection.
        // Unchecking that last row restores the menu icon.
        check(0, 1);
        assertTrue(fab.fabMenu.getTranslationX() < 0);
        assertEquals(R.drawable.ic_content_copy_white_24dp, icon());
        check(1, 0);
        check(0, 1);
        assertTrue(activity.menuOpen);
        check(1, 0);
        assertEquals(R.drawable.fab_menu, icon());
    }

    @Test
    public void copyPutsSelectedAppsOfEveryTabOnClipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // With nothing checked, an export is expected to toast and to leave the clipboard empty.
        activity.exportData();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertFalse(clipboard.hasPrimaryClip());
        check(0, 1);
        check(1, 0);
        // With Alpha and Gamma checked, the menu button exports in the default copy mode, one
        // "label version package" line per app across both tabs.
        fab.fabMenu.getMenuButton().performClick();
        assertEquals("Alpha 1.0 com.alpha\nGamma 3.0 com.gamma\n", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void menuItemsSwitchSaveMode() {
        shadowOf(activity).clickMenuItem(R.id.action_mode_copy);
        // Runs any task posted to the main looper before the toolbar menu is read.
        idle(0);
        assertEquals("CSV export mode", ShadowToast.getTextOfLatestToast());
        assertTrue(binding.toolbar.getMenu().findItem(R.id.action_mode_export).isVisible());
        assertEquals(R.drawable.ic_file_export_white_24dp, icon());
        shadowOf(activity).clickMenuItem(R.id.action_mode_export);
        assertEquals("Copy mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csvExportAsksForStorageThenWritesQuotedRows() throws Exception {
        // Selects CSV mode by writing the preference directly instead of using the menu.
        PreferenceStore.getInstance().putString("save_mode", "save_mode_export_csv");
        check(0, 1);
        activity.onExportClicked();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 equals PERMISSION_GRANTED. The callback is expected to retry the
        // export, and the toast is expected to carry the file path that is read back below.
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        List<String> rows = Files.readAllLines(Path.of(ShadowToast.getTextOfLatestToast()));
        assertEquals("\"name\",\"versionName\",\"packageName\"", rows.get(0));
        assertEquals("\"Alpha\",\"1.0\",\"com.alpha\"", rows.get(1));
    }

    @Test
    public void searchPicksTabOfApp() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Four suggestions: the three user apps plus Gamma.
        assertEquals(4, binding.searchView.getAdapter().getCount());
        binding.searchView.setText("Ga");
        // Filtering runs off the main thread, so this polls up to 50 times 20 ms, one second in
        // all, until only one suggestion remains.
        for (int i = 0; i < 50 && binding.searchView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle(0);
        }
        binding.searchView.showDropDown();
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // Gamma lives on tab 1, so picking it should move the pager there and close the field.
        assertEquals(1, binding.viewPager.getCurrentItem());
        assertFalse(binding.searchView.isOpen());
    }

    @Test
    public void feedbackMailsChatWithMe() {
        // The feedback button is expected to start a mail intent with a fixed subject.
        fab.fabFeedback.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:feedback@mail.example", intent.getDataString());
        assertEquals("Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensMarketOrToasts() {
        fab.fabComment.performClick();
        // The first click finds a handler for the store intent. After checkActivities(true),
        // starting an intent with no handler fails, and the second click is expected to toast
        // instead.
        assertEquals("market://details?id=com.jalberix.pkg", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        fab.fabComment.performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateOpensDialogOnceAndEachDonateAsksBilling() {
        // Records every list BillingHelper hands to its listeners.
        List<List<Purchase>> answers = new ArrayList<>();
        BillingHelper.getInstance().addPurchaseListener(answers::add);
        // Timing: the clicks happen at 0 and 300 ms. No dialog exists at 799 ms, but one exists at
        // 800 ms, so the delay is 500 ms counted from the last click and only one dialog opens.
        fab.fabDonate.performClick();
        idle(300);
        fab.fabDonate.performClick();
        idle(499);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.showDonateDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_donate).performClick();
        assertFalse(dialog.isShowing());
        // Two billing requests in all, the donate button and this call. Each is expected to report
        // one empty list, because BillingHelper turns a null list into an empty one.
        activity.queryInAppPurchases();
        assertEquals(List.of(List.of(), List.of()), answers);
    }

    @Test
    public void purchasedDonationMakesVip() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.queryInAppPurchases();
        // A purchase parsed from this JSON is expected not to count as purchased.
        assertNull(BillingHelper.findPurchase(List.of(new Purchase("{\"purchaseState\":4}", ""))));
        // Feeds a purchase straight into the update callback, as a finished purchase flow would.
        BillingHelper.getInstance().onPurchasesUpdated(null, List.of(new Purchase("{\"productId\":\"donate\"}", "")));
        Spanned title = (Spanned) binding.toolbar.getTitle();
        assertEquals("Packages VIP", title.toString());
        // Span 9 to 12 covers "VIP" in "Packages VIP": eight letters, a space at index 8, then
        // three letters.
        assertEquals(activity.getColor(R.color.golden), title.getSpans(9, 12, ForegroundColorSpan.class)[0].getForegroundColor());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // The thanks dialog is expected to close within three seconds.
        idle(3000);
        assertFalse(thanks.isShowing());
        // A new activity reads the stored VIP flag and is expected to hide the donate button.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, next.binding.fabContainer.fabDonate.getVisibility());
    }

    @Test
    public void backClosesSearchThenMenuThenTipsOnceThenLeaves() {
        // Back is expected to act in steps: first close search, then close the open menu, then
        // show a dialog once, and only the next press finishes the activity.
        binding.searchView.open(true);
        activity.onBackPressed();
        assertFalse(binding.searchView.isOpen());
        fab.fabMenu.open(false);
        idle(0);
        activity.onBackPressed();
        idle(0);
        assertFalse(fab.fabMenu.isOpened());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondTabShowsSystemApps() {
        // Selecting a tab is expected to move the pager to the same index.
        binding.tabLayout.getTabAt(1).select();
        assertEquals(1, binding.viewPager.getCurrentItem());
    }
}
