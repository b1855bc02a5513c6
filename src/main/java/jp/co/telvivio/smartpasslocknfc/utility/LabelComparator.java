/*
 * Orders ResolveInfo entries by their user-visible label, ignoring case, using the PackageManager
 * captured at construction. getOtherLaunchers sorts home activities with it, and any argument that
 * is not a ResolveInfo fails the cast.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class LabelComparator implements Comparator {
    private PackageManager packageManager;

    public LabelComparator(Context context) {
        packageManager = context.getPackageManager();
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        ResolveInfo resolveinfo1 = (ResolveInfo) obj1;
        ResolveInfo resolveinfo2 = (ResolveInfo) obj2;

        // Labels are loaded fresh on every comparison, so sorting n entries loads labels about
        // 2·n·log n times.
        String s1 = resolveinfo1.loadLabel(packageManager).toString();
        String s2 = resolveinfo2.loadLabel(packageManager).toString();
        return s1.compareToIgnoreCase(s2);
    }

}
