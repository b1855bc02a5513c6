/*
 * Checks the help pager and the about screen, both reached from the settings activity through the
 * SettingsDriver helpers. Help is checked by paging to the last of four pages and finding which
 * indicator child carries the highlight color. About is checked by its version summary, the view
 * and mail intents its entries start, and the text of the license dialog.
 */
package jp.co.telvivio.smartpasslocknfc;

import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.dialog;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.idle;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.open;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.pref;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.tap;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.telvivio.smartpasslocknfc.dialog.LicenseDialogFragment;

/** Help and about, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpHasFourPagesAndTheIndicatorFollowsThePage() {
        SettingsActivity activity = open("A").get();
        tap(activity, "helpKey");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ViewGroup indicators = (ViewGroup) activity.findViewById(R.id.viewGroupIndicator);
        // Index 0 is lit before any paging; lit returns -1 when no child matches, which would also
        // fail here.
        assertEquals(0, lit(indicators));
        // Index 3 is the fourth and last page; the idle lets the page-change handling repaint the
        // indicators.
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, lit(indicators));
        assertTrue(texts(pager).contains(activity.getString(R.string.help_caution)));
    }

    @Test
    public void aboutShowsTheVersionOpensTheCompanyLinkAndMailAndTheLicenses() {
        SettingsActivity activity = open("A").get();
        tap(activity, "aboutKey");
        assertEquals("Version 1.0", pref(activity, "versionKey").getSummary());
        tap(activity, "companyKey");
        Intent link = shadowOf(activity).getNextStartedActivity();
        // Action and data are joined into one string, so a mismatch shows both.
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", link.getAction() + " " + link.getData());
        tap(activity, "developerKey");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", mail.getAction() + " " + mail.getData());

        // Runs AsyncTask work inline on the calling thread, so anything the license entry starts
        // that way has finished by the short looper advance below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tap(activity, "licenseKey");
        // Advancing the clock by 10 ms also runs work posted with a short delay, which a plain
        // idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        String licenses = texts(dialog(activity, LicenseDialogFragment.TAG).getWindow().getDecorView());
        for (String library : new String[] {"Guava", "PreferenceFragment", "Sliding Up Panel", "Material Design Icons"}) {
            // The library name is the failure message, so a failure names the missing entry.
            assertTrue(library, licenses.contains(library));
        }
    }

    /** The indicator that is highlighted. */
    private static int lit(ViewGroup indicators) {
        // Compares each child's background color with the highlight color; every child must have a
        // ColorDrawable background, or the cast throws.
        int highlight = indicators.getResources().getColor(android.R.color.holo_blue_light);
        for (int i = 0; i < indicators.getChildCount(); i++) {
            if (((ColorDrawable) indicators.getChildAt(i).getBackground()).getColor() == highlight) {
                return i;
            }
        }
        return -1;
    }
}
