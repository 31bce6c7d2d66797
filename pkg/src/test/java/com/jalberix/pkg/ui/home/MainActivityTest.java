package com.jalberix.pkg.ui.home;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import app.core.common.billing.BillingHelper;
import app.core.common.prefs.PreferenceStore;

import com.android.billingclient.api.Purchase;
import com.jalberix.pkg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Start.launch();

    private void check(int tab, String label) {
        ListView list = Start.list(activity, tab);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapMenuButton() {
        activity.binding.fabContainer.fabMenu.getMenuButton().performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int iconRes() {
        return shadowOf(activity.binding.fabContainer.fabMenu.getMenuIconView().getDrawable()).getCreatedFromResId();
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launchListsUserAndSystemApps() {
        assertEquals(activity.getString(R.string.app_name), activity.binding.toolbar.getTitle().toString());
        assertEquals(activity.getString(R.string.user_apps), activity.binding.tabLayout.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.system_apps), activity.binding.tabLayout.getTabAt(1).getText());
        ListView user = Start.list(activity, 0), system = Start.list(activity, 1);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, user.getChoiceMode());
        assertEquals("[Packages, Alpha, Beta]", List.of(user.getItemAtPosition(0), user.getItemAtPosition(1), user.getItemAtPosition(2)).toString());
        assertEquals(3, user.getCount());
        assertEquals(1, system.getCount());
        assertEquals("Gamma", system.getItemAtPosition(0).toString());
    }

    @Test
    public void selectionMovesMenuButtonUntilNothingIsSelectedInAnyTab() {
        check(0, "Alpha");
        assertTrue(activity.menuOpen);
        assertTrue(activity.binding.fabContainer.fabMenu.getTranslationX() < 0);
        assertEquals(R.drawable.ic_content_copy_white_24dp, iconRes());
        check(1, "Gamma");
        check(0, "Alpha");
        assertTrue(activity.menuOpen);
        check(1, "Gamma");
        assertFalse(activity.menuOpen);
        assertEquals(0, activity.binding.fabContainer.fabMenu.getTranslationX(), 0);
        assertEquals(R.drawable.fab_menu, iconRes());
    }

    @Test
    public void copyPutsSelectedAppsOfEveryTabOnClipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        activity.exportData();
        assertEquals(activity.getString(R.string.no_data), toast());
        assertFalse(clipboard.hasPrimaryClip());
        check(0, "Alpha");
        check(1, "Gamma");
        tapMenuButton();
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(2, text.split("\n").length);
        assertTrue(text.contains(activity.getString(R.string.clip_data, "Alpha", "1.0", "com.alpha") + "\n"));
        assertTrue(text.contains(activity.getString(R.string.clip_data, "Gamma", "3.0", "com.gamma") + "\n"));
        assertEquals(activity.getString(R.string.copy_sucess), toast());
    }

    @Test
    public void menuItemsSwitchSaveMode() {
        Menu menu = activity.binding.toolbar.getMenu();
        shadowOf(activity).clickMenuItem(R.id.action_mode_copy);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.switch_to_export_csv_mode), toast());
        assertTrue(menu.findItem(R.id.action_mode_export).isVisible());
        assertFalse(menu.findItem(R.id.action_mode_copy).isVisible());
        assertEquals(R.drawable.ic_file_export_white_24dp, iconRes());
        shadowOf(activity).clickMenuItem(R.id.action_mode_export);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.switch_to_copy_mode), toast());
        assertTrue(menu.findItem(R.id.action_mode_copy).isVisible());
    }

    @Test
    public void csvExportAsksForStorageThenWritesQuotedRows() throws Exception {
        Start.install("Say \"hi\"", null, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceStore.getInstance().putString("save_mode", "save_mode_export_csv");
        ListView list = Start.list(activity, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);
        activity.binding.fabContainer.fabMenu.getMenuButton().performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(activity.getString(R.string.switch_to_export_csv_mode), toast());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> rows = Files.readAllLines(new File(toast()).toPath());
        assertEquals("\"name\",\"versionName\",\"packageName\"", rows.get(0));
        assertTrue(rows.contains("\"Alpha\",\"1.0\",\"com.alpha\""));
        assertTrue(rows.contains("\"Say \"\"hi\"\"\",\"\",\"com.sayhi\""));
        assertEquals(3, rows.size());
    }

    @Test
    public void searchJumpsToTabOfPickedApp() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertTrue(activity.binding.searchView.isOpen());
        assertEquals(4, activity.binding.searchView.getAdapter().getCount());
        activity.binding.searchView.setText("Ga");
        for (int i = 0; i < 50 && activity.binding.searchView.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Gamma", activity.binding.searchView.getAdapter().getItem(0).toString());
        activity.binding.searchView.showDropDown();
        ListView dropDown = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        dropDown.performItemClick(null, 0, 0);
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertFalse(activity.binding.searchView.isOpen());
        activity.selectTabMatching("Nothing");
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        activity.selectTabMatching("Beta");
        assertEquals(0, activity.binding.viewPager.getCurrentItem());
    }

    @Test
    public void feedbackMailsChatWithMe() {
        activity.binding.fabContainer.fabFeedback.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(activity.getString(R.string.mail_to), intent.getDataString());
        assertEquals(activity.getString(R.string.chat_with_me), intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensMarketOrToasts() {
        activity.binding.fabContainer.fabComment.performClick();
        assertEquals("market://details?id=com.jalberix.pkg", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.binding.fabContainer.fabComment.performClick();
        assertEquals(activity.getString(R.string.no_launch_market), toast());
    }

    @Test
    public void donateDialogOpensOnceAndQueriesBillingUntilAnswered() {
        List<List<Purchase>> answers = new ArrayList<>();
        BillingHelper.getInstance().addPurchaseListener(answers::add);
        activity.binding.fabContainer.fabDonate.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.binding.fabContainer.fabDonate.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        grantStorage();
        for (int query = 1; query <= 2; query++) {
            activity.showDonateDialog();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_donate).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(query, answers.size());
            assertTrue(answers.get(query - 1).isEmpty());
        }
        assertFalse(PreferenceStore.getInstance().getBoolean("is_vip"));
        assertEquals(activity.getString(R.string.app_name), activity.binding.toolbar.getTitle().toString());
        BillingHelper.getInstance().removePurchaseListener(answers::add);
    }

    @Test
    public void purchasedDonationMakesVip() throws Exception {
        grantStorage();
        activity.queryInAppPurchases();
        shadowOf(getMainLooper()).idle();
        BillingHelper.getInstance().onPurchasesUpdated(null, List.of(new Purchase("{\"productId\":\"donate\",\"purchaseState\":4}", "")));
        assertFalse(PreferenceStore.getInstance().getBoolean("is_vip"));
        BillingHelper.getInstance().onPurchasesUpdated(null, List.of(new Purchase("{\"productId\":\"donate\"}", "")));
        SpannableString title = (SpannableString) activity.binding.toolbar.getTitle();
        assertEquals(activity.getString(R.string.home_title, activity.getString(R.string.vip)), title.toString());
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.golden), span.getForegroundColor());
        assertEquals(title.length() - 3, title.getSpanStart(span));
        assertEquals(View.GONE, activity.binding.fabContainer.fabDonate.getVisibility());
        assertFalse(activity.binding.fabContainer.fabMenu.isMenuHidden());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(thanks.isShowing());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, next.binding.fabContainer.fabDonate.getVisibility());
        assertEquals(title.toString(), next.binding.toolbar.getTitle().toString());
    }

    @Test
    public void backClosesSearchThenMenuThenTipsOnceThenLeaves() {
        activity.binding.searchView.open(true);
        activity.onBackPressed();
        assertFalse(activity.binding.searchView.isOpen());
        activity.binding.fabContainer.fabMenu.open(false);
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.binding.fabContainer.fabMenu.isOpened());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondTabShowsSystemApps() {
        activity.binding.tabLayout.getTabAt(1).select();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
    }
}
