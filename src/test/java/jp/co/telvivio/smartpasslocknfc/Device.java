/*
 * Static helpers that shape the Robolectric device for the tests: NFC reported and enabled, a
 * second home activity registered, and optionally a billing service that can be resolved and
 * bound. Call setUp first in each test, since it fetches that test's application and installs the
 * default launcher.
 */
package jp.co.telvivio.smartpasslocknfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone the app runs on: NFC on, and the stock launcher as a home screen; the store where a test installs it. */
final class Device {
    /**
     * A home activity outside this app, so the app always has another launcher to link to.
     */
    static final ComponentName STOCK_LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
    static final ComponentName STORE = new ComponentName("com.android.vending", StoreBillingService.class.getName());

    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The NFC feature is declared before the adapter is fetched, because the adapter lookup
        // depends on it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        installLauncher(STOCK_LAUNCHER);
        return app;
    }

    static void installLauncher(ComponentName launcher) {
        // MAIN with HOME and DEFAULT is the filter a launcher declares, so the activity appears in
        // HOME queries.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Adds the activity only if it is absent, so repeated calls in one test keep a single
        // entry.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, home);
    }

    /** The store stand-in's billing binder. */
    static IBinder standInStore() {
        // Creates the billing service and returns the binder it gives for a null bind intent.
        return Robolectric.setupService(StoreBillingService.class).onBind(null);
    }

    /** Installs a store answering the billing BIND intent with the given binder. */
    static void installStore(IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(STORE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(STORE, new IntentFilter(StoreBillingService.ACTION_BIND));
        // A bind to an intent aimed at STORE then connects with this component and the given
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(STORE), STORE, binder);
    }
}
