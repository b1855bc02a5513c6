/*
 * Drives SettingsActivity under Robolectric against billing services to check how add-on purchases
 * are queried, started, verified and granted. Background tasks are captured in the tasks list
 * instead of running, so each test decides when the inventory query runs by calling runTasks.
 * Owned items come either through StoreBillingService or through TestStore, whose pages and
 * purchase answers a test sets directly. Purchase data is signed with a key generated for each
 * test, and build can put that key into the activity's BillingHelper so the signatures verify.
 */
package jp.co.telvivio.smartpasslocknfc;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.dialog;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.press;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.pref;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.telvivio.smartpasslocknfc.billing.BillingHelper;
import jp.co.telvivio.smartpasslocknfc.dialog.PasswordDialogFragment;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Add-ons bought through the store as SettingsActivity joins BillingHelper. */
@RunWith(RobolectricTestRunner.class)
public class AddonPurchaseTest {
    /**
     * Product IDs of the two add-ons: the ticket raises the tag limit and is consumed, while the
     * passcode add-on stays owned.
     */
    static final String TICKET = "jp.co.telvivio.smartpasslocknfc.ticket01";
    static final String PASSCODE = "jp.co.telvivio.smartpasslocknfc.passcode";
    /**
     * Request code under which the tests hand the purchase screen's result to onActivityResult.
     */
    static final int PURCHASE_SCREEN = 28893;

    /**
     * Every AsyncTask submission lands here until runTasks runs it.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        LauncherPrefs.putBoolean("KEY_END_INITSETTING", true);
        StoreBillingService.reset();
        // Queues each AsyncTask's work instead of running it, so a test can assert state such as
        // the spinner before the query completes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair for each test; the app checks against it only when a test
        // passes keys to build or open.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @Test
    public void resumeQueriesInventoryWithSpinnerAndUnpaidStoreGrantsNothing() throws Exception {
        Device.installStore(Device.standInStore());
        SettingsActivity activity = open(null);
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipelayout);
        // Resuming starts the inventory query: the spinner is on and exactly one task is waiting.
        assertTrue(spinner.isRefreshing());
        assertEquals(1, tasks.size());

        runTasks();
        assertFalse(spinner.isRefreshing());
        assertFalse(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        // With nothing owned, the tag limit stays at 1.
        assertEquals("Tags you can register: 1", pref(activity, "addonKey").getSummary());

        // While in front, a change of connectivity queries again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinner.isRefreshing());
        // runTasks emptied the list, so this single task is the new query.
        assertEquals(1, tasks.size());
    }

    @Test
    public void eachAddonOfferOkStartsPurchaseThatUnpaidStoreDoesNotSell() throws Exception {
        Device.installStore(Device.standInStore());
        SettingsActivity activity = open(null);
        runTasks();
        // Each pair is a preference key to tap and the tag of the caution dialog that tap opens.
        String[][] offers = { { "addonKey", "TAG_DIALOG_CAUTION_TAGCOUNT_ADDON" },
                { "KEY_ENABLED_PASSCODE", "TAG_DIALOG_CAUTION_PASSWORD_ADDON" } };
        for (String[] offer : offers) {
            // Reset for each offer so the toast check cannot pass on the previous offer's toast.
            ShadowToast.reset();
            tap(activity, offer[0]);
            press(dialog(activity, offer[1]), BUTTON_POSITIVE);
            assertEquals("In-app purchases are not available on this device.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        assertFalse(LauncherPrefs.getBoolean("KEY_ENABLED_PASSCODE", false));
        // Because the default is 1, an unset limit passes as well.
        assertEquals(1, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1));
    }

    @Test
    public void purchaseThatCannotStartShowsItsToast() throws Exception {
        TestStore store = new TestStore();
        // A nonzero response code from getBuyIntent, which the toast reports as given.
        store.buyCode = 6;
        Device.installStore(store);
        SettingsActivity activity = open(null);
        runTasks();
        tap(activity, "addonKey");
        press(dialog(activity, "TAG_DIALOG_CAUTION_TAGCOUNT_ADDON"), BUTTON_POSITIVE);
        assertEquals("The purchase could not start (code 6).", ShadowToast.getTextOfLatestToast());

        // No store on the phone: the helper never connects.
        shadowOf(activity.getPackageManager()).removeService(Device.STORE);
        SettingsActivity storeless = open(null);
        tap(storeless, "addonKey");
        press(dialog(storeless, "TAG_DIALOG_CAUTION_TAGCOUNT_ADDON"), BUTTON_POSITIVE);
        assertEquals("The purchase could not start because of an unknown error.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what NetworkUtility.isNetworkConnected reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(storeless, "KEY_ENABLED_PASSCODE");
        press(dialog(storeless, "TAG_DIALOG_CAUTION_PASSWORD_ADDON"), BUTTON_POSITIVE);
        assertEquals("No network connection. Connect to a network and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeThatSellsOpensItsPurchaseScreenWhoseFailureComesBack() throws Exception {
        TestStore store = new TestStore();
        // A non-null BUY_INTENT with the default response code 0 lets the purchase go on to the
        // store's screen.
        store.buyIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), 0);
        Device.installStore(store);
        SettingsActivity activity = open(null);
        runTasks();
        tap(activity, "KEY_ENABLED_PASSCODE");
        press(dialog(activity, "TAG_DIALOG_CAUTION_PASSWORD_ADDON"), BUTTON_POSITIVE);
        assertTrue(activity.purchasing);

        // The activity must start the store's own intent sender, and that request's code is the
        // one the result comes back with.
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(store.buyIntent.getIntentSender(), screen.intentSender);
        // RESULT_FIRST_USER produces the failure toast and ends the purchasing state.
        activity.onActivityResult(screen.requestCode, Activity.RESULT_FIRST_USER, new Intent());
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.purchasing);
    }

    @Test
    public void ownedItemsSignedWithTheCheckedKeyGrantPasscodeAndConsumeTicketOnce() throws Exception {
        grant(PASSCODE, keys);
        grant(TICKET, keys);
        Device.installStore(Device.standInStore());
        // Passing keys installs the test key before the query runs, so both owned items verify.
        ActivityController<SettingsActivity> controller = build(keys);
        SettingsActivity activity = controller.get();
        runTasks();

        assertTrue(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        assertEquals(2, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1));
        assertEquals("Tags you can register: 2", pref(activity, "addonKey").getSummary());
        assertTrue(ShadowToast.showedToast("You can now register one more tag."));
        assertTrue(ShadowToast.showedToast("The passcode add-on is now available."));
        // Items found by the query are granted without the passcode dialog that a purchase result
        // opens.
        assertNull(dialog(activity, PasswordDialogFragment.TAG));
        // The ticket was consumed and the passcode kept.
        assertEquals(Arrays.asList(PASSCODE), owned());

        // The next query finds only the passcode, which is not consumed and raises nothing.
        controller.pause().resume();
        runTasks();
        assertEquals(2, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1));
        assertEquals(Arrays.asList(PASSCODE), owned());
    }

    @Test
    public void purchaseResultOkOpensPasscodeDialogAndCancelToasts() throws Exception {
        Device.installStore(Device.standInStore());
        SettingsActivity activity = open(keys);
        runTasks();

        // The store's purchase screen answers: the add-on is now owned.
        String data = grant(PASSCODE, keys);
        // grant made the store own the passcode and returned the exact data that is signed here
        // for the result intent.
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseResult(data, sign(keys, data)));
        runTasks();
        assertTrue(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        assertNotNull(dialog(activity, PasswordDialogFragment.TAG));
        assertFalse(activity.purchasing);

        // A cancelled result carries no data intent.
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_CANCELED, null);
        assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.purchasing);
    }

    @Test
    public void appOwnKeyFromNativeStandInGrantsNothing() throws Exception {
        grant(TICKET, keys);
        String data = grant(PASSCODE, keys);
        Device.installStore(Device.standInStore());
        // No key is given, so the helper keeps its own key, and neither the queried items nor the
        // purchase result verify.
        SettingsActivity activity = open(null);
        runTasks();
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseResult(data, sign(keys, data)));
        runTasks();

        assertNothingGranted(activity, TICKET, PASSCODE);
    }

    @Test
    public void wrongOrMissingSignatureGrantsNothing() throws Exception {
        // The passcode is signed with an unrelated key and the ticket has a null signature, so the
        // test key verifies neither.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = grant(PASSCODE, other);
        StoreBillingService.grantForTest(TICKET, purchaseData(TICKET), null);
        Device.installStore(Device.standInStore());
        SettingsActivity activity = open(keys);
        runTasks();
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseResult(data, sign(other, data)));
        runTasks();

        assertNothingGranted(activity, PASSCODE, TICKET);
    }

    @Test
    public void continuationTokenFetchesTheNextPageOfOwnedItems() throws Exception {
        TestStore store = new TestStore();
        String passcode = purchaseData(PASSCODE);
        String ticket = purchaseData(TICKET);
        // Each page is {item, data, signature, continuation token}: the first page points to
        // "page2" and the second ends with null.
        store.pages.add(new String[] { PASSCODE, passcode, sign(keys, passcode), "page2" });
        store.pages.add(new String[] { TICKET, ticket, sign(keys, ticket), null });
        Device.installStore(store);
        open(keys);
        runTasks();

        // The first request has no token, and the second uses the token the first page returned.
        assertEquals(Arrays.asList(null, "page2"), store.tokensAsked);
        // Only the ticket from the second page is consumed, identified by its purchase token.
        assertEquals(Arrays.asList("token-" + TICKET), store.consumed);
        assertTrue(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        assertEquals(2, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1));
    }

    // --- helpers ---

    /** A store of the test's own: a fixed answer to a purchase, and owned items in pages. */
    static final class TestStore extends IInAppBillingService.Stub {
        /**
         * Response code that getBuyIntent returns; it stays 0 unless a test sets it.
         */
        int buyCode;
        /**
         * Sent back as BUY_INTENT; it stays null unless a test sets it.
         */
        PendingIntent buyIntent;
        final List<String[]> pages = new ArrayList<>();
        /**
         * Continuation tokens in the order getPurchases received them, with null for the first
         * call.
         */
        final List<String> tokensAsked = new ArrayList<>();
        /**
         * Purchase tokens passed to consumePurchase, in call order.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle bundle = code(buyCode);
            bundle.putParcelable("BUY_INTENT", buyIntent);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) {
            tokensAsked.add(token);
            // A null token reads page 0. For "page2", substring(4) gives "2", so the index is 2 -
            // 1 = 1.
            String[] page = pages.get(token == null ? 0 : Integer.parseInt(token.substring(4)) - 1);
            Bundle bundle = code(0);
            // Each page holds one item, with its data and signature lists aligned to it.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(page[0])));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(page[1])));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(page[2])));
            // A null token marks the last page.
            bundle.putString("INAPP_CONTINUATION_TOKEN", page[3]);
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
            // Answers with only a success code and no details list.
            return code(0);
        }

        @Override
        public int consumePurchase(int api, String pkg, String token) {
            consumed.add(token);
            return 0;
        }

        private static Bundle code(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }

    /** Starts the settings screen; a test key, when given, replaces the app's key in its helper. */
    private static ActivityController<SettingsActivity> build(KeyPair key) throws Exception {
        // create runs on its own first, so the helper exists and its key can be replaced before
        // the activity resumes and any queued query runs.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
        if (key != null) {
            Field field = BillingHelper.class.getDeclaredField("publicKey");
            field.setAccessible(true);
            // The X.509-encoded public key as Base64 without line breaks, the form
            // Security.generatePublicKey decodes.
            field.set(controller.get().billingHelper, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        }
        controller.start().postCreate(null).resume().visible();
        // Runs work posted to the main thread during startup, such as queuing the query task.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static SettingsActivity open(KeyPair key) throws Exception {
        return build(key).get();
    }

    private void runTasks() {
        // Idling first lets anything already posted queue its task.
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            // A task may post results that queue further tasks, so the loop repeats until the list
            // stays empty.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String purchaseData(String sku) {
        // For TICKET this gives the purchaseToken
        // "token-jp.co.telvivio.smartpasslocknfc.ticket01", the value the paging test expects to
        // see consumed.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private static String sign(KeyPair key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        // Uses the same algorithm and encoding that Security.verify checks, so a signature
        // verifies only against the matching public key.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Gives the stand-in an owned item signed with the given key; returns its purchase data. */
    static String grant(String sku, KeyPair key) throws Exception {
        String data = purchaseData(sku);
        StoreBillingService.grantForTest(sku, data, sign(key, data));
        return data;
    }

    private static Intent purchaseResult(String data, String signature) {
        // The extras under which the activity receives purchase data and signature from the
        // purchase screen's result.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /** No add-on recorded, no passcode dialog, the tag limit unchanged, and the store still owns these. */
    private static void assertNothingGranted(SettingsActivity activity, String... stillOwned) throws Exception {
        assertFalse(LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false));
        assertNull(dialog(activity, PasswordDialogFragment.TAG));
        assertEquals(1, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1));
        // Order matters: the list must equal the store's owned items in the order the store lists
        // them.
        assertEquals(Arrays.asList(stillOwned), owned());
    }

    private static List<String> owned() throws Exception {
        // Asks the store from Device.standInStore() directly, with a null token for the first page
        // of owned in-app items.
        return IInAppBillingService.Stub.asInterface(Device.standInStore()).getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }
}
