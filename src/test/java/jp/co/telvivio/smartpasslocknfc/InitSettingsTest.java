/*
 * Walks the first-run setup activity page by page, checking which pages are skipped, how tag reads
 * are confirmed, which launcher gets linked and which alias is enabled. It also holds the static
 * helpers that the dialog tests import: chooseAppAsHome, aliasState, open and follow. A page is
 * found as the fragment in the activity's fragment container, after idling the main looper, and
 * Next is clicked on that fragment's view. A tag read pauses the activity, delivers a new intent
 * and resumes it. State lives in the default shared preferences and the registered tag store;
 * tests that need pages skipped set these before opening the activity.
 */
package jp.co.telvivio.smartpasslocknfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.service.BroadcastRegisterService;
import jp.co.telvivio.smartpasslocknfc.settings.CompleteFragment;
import jp.co.telvivio.smartpasslocknfc.settings.SelectMyselfFragment;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The first-run setup, from the launcher icon to this app as the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InitSettingsTest {
    /**
     * A second launcher besides the stock one, so there are two other homes to choose from.
     */
    private static final ComponentName OTHER_LAUNCHER = new ComponentName("org.example.home", "org.example.home.Home");
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = Device.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // As on a phone: with several home apps and none chosen, HOME resolves to the chooser.
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
    }

    /** The user picks this app (its enabled alias) in the home chooser and taps "Always". */
    static void chooseAppAsHome(Application app) {
        PackageManager pm = app.getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only HOME activities of this package get a preferred entry; if none resolve, nothing is
        // added and HOME stays with the chooser.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)) {
            if (info.activityInfo.packageName.equals(app.getPackageName())) {
                pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                        new ComponentName(app.getPackageName(), info.activityInfo.name));
            }
        }
    }

    /**
     * Enabled state of this package's component named by the package plus the given suffix, for
     * example ".LauncherActivityAlias2"; a component never changed reports
     * COMPONENT_ENABLED_STATE_DEFAULT.
     */
    static int aliasState(Application app, String alias) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + alias));
    }

    /** Starts an activity as Android does: one that finishes in onCreate goes no further. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        // An activity already finishing is returned right after create, so callers can assert
        // isFinishing without running further lifecycle steps on it.
        return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible();
    }

    /**
     * Takes the next activity started by from, asserts it targets the expected class, and opens it
     * with that same intent so its extras carry over; if nothing was started, the null intent
     * throws.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private ActivityController<InitSettingsActivity> openSetup() {
        return open(InitSettingsActivity.class, new Intent(app, InitSettingsActivity.class));
    }

    private static Fragment page(ActivityController<InitSettingsActivity> c) {
        // Idling first lets fragment transactions committed by the last action take effect before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get().getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
    }

    private static void next(ActivityController<InitSettingsActivity> c) {
        page(c).getView().findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tag held to the phone: foreground dispatch pauses the screen and delivers the intent. */
    private static void read(ActivityController<InitSettingsActivity> c, byte... id) {
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        // With no bytes given, no EXTRA_ID is attached, which models a read that yields no id.
        if (id.length > 0) {
            tag.putExtra(NfcAdapter.EXTRA_ID, id);
        }
        // The pause before newIntent matches Android, which calls onNewIntent on a paused activity
        // before resuming it.
        c.pause().newIntent(tag).resume();
    }

    private void assertGuide(ActivityController<InitSettingsActivity> c, int text, boolean nextEnabled) {
        // Checks both the guide text, against the expected string resource, and whether Next is
        // enabled.
        assertEquals(app.getString(text), ((TextView) page(c).getView().findViewById(R.id.textViewGuide)).getText().toString());
        assertEquals(nextEnabled, page(c).getView().findViewById(R.id.buttonNext).isEnabled());
    }

    @Test
    public void setupRunsFromLauncherToHome() {
        // The launcher intent opens the settings screen, which hands off to setup because setup
        // has not ended.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<InitSettingsActivity> c = follow(open(SettingsActivity.class, launch).get(), InitSettingsActivity.class);
        // The first Next leaves the guidance page, the two equal reads register the tag, and the
        // second Next passes the launcher step.
        next(c);
        read(c, (byte) 1, (byte) 2);
        read(c, (byte) 1, (byte) 2);
        next(c);
        // The stock launcher, the only other home, is linked without asking.
        assertEquals(Device.STOCK_LAUNCHER.getClassName(), prefs.getString("KEY_LINK_LAUNCHER_ACTIITY", null));
        // This Next starts a HOME intent, which asks the user to choose a home.
        next(c);
        Intent home = shadowOf(c.get()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        chooseAppAsHome(app);

        // HOME now opens the lock screen, which hands the unfinished setup back.
        Activity lock = open(LockScreenActivity.class, new Intent(home).setComponent(home.resolveActivity(app.getPackageManager()))).get();
        c = follow(lock, InitSettingsActivity.class);
        assertTrue(page(c) instanceof CompleteFragment);
        assertTrue(prefs.getBoolean("KEY_END_INITSETTING", false));
        // The bytes 1 and 2 read earlier are stored as the payload "0102", two hex digits per
        // byte.
        assertEquals("0102", RegisteredTagStore.getRegisteredTag(0).getPayload());
        assertEquals(BroadcastRegisterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        next(c);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void tagIsStoredWhenTheSecondReadMatches() {
        ActivityController<InitSettingsActivity> c = openSetup();
        next(c);
        // An intent without EXTRA_ID shows the failed-read toast and leaves the page on its first
        // guide text.
        read(c);
        assertEquals(app.getString(R.string.fragment_init_registtag_failedread_text), ShadowToast.getTextOfLatestToast());
        assertGuide(c, R.string.fragment_init_registtag_initial_text, false);
        // Trace: 7 is a first read and asks for confirmation; 8 mismatches and shows the wrong
        // text; the next 8 counts as a first read again, so nothing is stored yet; the following 8
        // matches, completes the step and enables Next.
        read(c, (byte) 7);
        assertGuide(c, R.string.fragment_init_registtag_confirm_text, false);
        read(c, (byte) 8);
        assertGuide(c, R.string.fragment_init_registtag_wrong_text, false);
        read(c, (byte) 8);
        assertEquals(0, RegisteredTagStore.getRegisteredTagCount());
        read(c, (byte) 8);
        assertGuide(c, R.string.fragment_init_registtag_complete_text, true);
        // A read after completion neither adds a tag nor replaces one: the single stored tag still
        // has payload 08.
        read(c, (byte) 9);
        assertEquals(1, RegisteredTagStore.getRegisteredTagCount());
        PurchaseInfo tag = RegisteredTagStore.getRegisteredTag(0);
        // One string compares the name, the hex payload and the active flag at once.
        assertEquals(app.getString(R.string.name_tag_initial) + " 08 true", tag.getSku() + " " + tag.getPayload() + " " + tag.isActive());
    }

    @Test
    public void tagStepIsSkippedWhenATagIsStored() {
        // With a tag already stored, Next from guidance skips the tag page; the launcher step is
        // skipped as well because the stock launcher is the only other home.
        RegisteredTagStore.addRegisteredTag(new PurchaseInfo("t", "01"));
        ActivityController<InitSettingsActivity> c = openSetup();
        next(c);
        assertTrue(page(c) instanceof SelectMyselfFragment);
    }

    /** Guidance seen and a tag stored: both steps are skipped. */
    private ActivityController<InitSettingsActivity> openAtLinkStep() {
        prefs.edit().putBoolean("KEY_SAW_INIT_GUIDANCE", true).commit();
        RegisteredTagStore.addRegisteredTag(new PurchaseInfo("t", "01"));
        return openSetup();
    }

    @Test
    public void severalLaunchersAreListedAndTheTappedOneIsSaved() {
        Device.installLauncher(OTHER_LAUNCHER);
        ActivityController<InitSettingsActivity> c = openAtLinkStep();
        ListView list = page(c).getView().findViewById(R.id.listView);
        // The two entries are the stock launcher and OTHER_LAUNCHER, with OTHER_LAUNCHER at
        // position 1, as the saved values below confirm.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertTrue(page(c) instanceof SelectMyselfFragment);
        assertEquals(OTHER_LAUNCHER.getPackageName(), prefs.getString("KEY_LINK_LAUNCHER_PACKAGE", null));
        assertEquals(OTHER_LAUNCHER.getClassName(), prefs.getString("KEY_LINK_LAUNCHER_ACTIITY", null));
    }

    @Test
    public void launcherStepIsSkippedWhenSavedOrTheOnlyOther() {
        Device.installLauncher(OTHER_LAUNCHER);
        prefs.edit().putString("KEY_LINK_LAUNCHER_PACKAGE", OTHER_LAUNCHER.getPackageName()).commit();
        // A saved launcher package skips the list even with two other homes installed.
        assertTrue(page(openAtLinkStep()) instanceof SelectMyselfFragment);

        // None saved; this app's alias and the stock launcher are the homes, none chosen.
        prefs.edit().remove("KEY_LINK_LAUNCHER_PACKAGE").commit();
        // With OTHER_LAUNCHER removed and alias 1 enabled, the stock launcher is the only other
        // home, so setup links it without asking.
        shadowOf(app.getPackageManager()).removeActivity(OTHER_LAUNCHER);
        LauncherUtils.enableLauncherAlias(app, 1);
        assertTrue(page(openSetup()) instanceof SelectMyselfFragment);
        assertEquals(Device.STOCK_LAUNCHER.getPackageName(), prefs.getString("KEY_LINK_LAUNCHER_PACKAGE", null));
    }

    @Test
    public void setupSwitchesAwayFromTheAliasLeftEnabled() {
        // Alias 2 is left enabled: opening setup records id 2 and disables alias 2, and finishing
        // the steps enables alias 1 with id 1.
        LauncherUtils.enableLauncherAlias(app, 2);
        ActivityController<InitSettingsActivity> c = openSetup();
        assertEquals(2, prefs.getInt("KEY_REGISTERED_LAUNCHER_ALIASID", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(app, ".LauncherActivityAlias2"));
        // Same path as the full setup: Next, two matching reads, Next past the launcher step, then
        // the Next that switches the alias before starting HOME.
        next(c);
        read(c, (byte) 3);
        read(c, (byte) 3);
        next(c);
        next(c);
        assertEquals(1, prefs.getInt("KEY_REGISTERED_LAUNCHER_ALIASID", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(app, ".LauncherActivityAlias"));
    }
}
