/*
 * Persists the list of registered NFC tags in the static preferences field. Each tag is stored
 * under keys NAME_i, IDM_i and ENABLED_i, with a count key holding how many there are. The field
 * must be assigned before use; while it is null, every method returns 0, null or false. Each
 * change loads the whole list, edits it in memory, and rewrites everything through
 * saveRegisteredTags. A tag's name, IDM and enabled flag map onto PurchaseInfo's sku, payload and
 * active fields.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;

public final class RegisteredTagStore {
    public static SharedPreferences preferences;
    public static final int getRegisteredTagCount() {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt(
                LauncherUtils.KEY_REGISTERED_TAG_COUNT, 0);
    }

    public static final PurchaseInfo getRegisteredTag(int index) {
        // An index at or beyond the stored count gives null rather than a record built from
        // missing keys.
        if (preferences == null || index >= getRegisteredTagCount()) {
            return null;
        }
        String strNameKey = String.format(Locale.US,
                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_NAME, index);
        String strIdmKey = String.format(Locale.US,
                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_IDM, index);
        String strEnabledKey = String.format(Locale.US,
                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_ENABLED, index);

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setSku(preferences.getString(strNameKey,
                null));
        purchaseInfo.setPayload(preferences.getString(strIdmKey, null));
        // Keys that are absent read back as null strings and an inactive flag.
        purchaseInfo.setActive(preferences.getBoolean(strEnabledKey, false));
        return purchaseInfo;
    }

    public static final boolean replaceRegisteredTag(int targetIndex,
            PurchaseInfo registTagInfo) {
        if (preferences == null || registTagInfo == null || targetIndex < 0) {
            return false;
        }
        ArrayList resiteredTags = loadRegisteredTags();
        // For example, with 3 stored tags, a targetIndex of 3 returns false, while 1 replaces the
        // second tag in place.
        if (resiteredTags.size() <= targetIndex) {
            return false;
        }
        // Removing and then inserting at the same index keeps every other tag's position
        // unchanged.
        resiteredTags.remove(targetIndex);
        resiteredTags.add(targetIndex, registTagInfo);
        return saveRegisteredTags(resiteredTags);
    }

    public static final boolean saveRegisteredTags(List resitetedTags) {
        if (preferences == null) {
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();

        // clear() removes every key in this preferences file, not just the tag keys. This way,
        // when a list shrinks from 3 tags to 2, the old index-2 entries disappear.
        editor.clear();
        // A null list leaves only the clear, so the count key is gone and later reads see 0 tags.
        if (resitetedTags != null) {
            int size = resitetedTags.size();
            for (int i = 0; i < size; i++) {
                PurchaseInfo purchaseInfo = (PurchaseInfo) resitetedTags
                        .get(i);
                String strNameKey = String
                        .format(Locale.US,
                                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_NAME,
                                i);
                String strIdmKey = String
                        .format(Locale.US,
                                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_IDM,
                                i);
                String strEnabledKey = String
                        .format(Locale.US,
                                LauncherUtils.FORMAT_KEY_REGISTERED_TAG_ENABLED,
                                i);
                editor.putString(strNameKey, purchaseInfo.getSku());
                editor.putString(strIdmKey, purchaseInfo.getPayload());
                editor.putBoolean(strEnabledKey, purchaseInfo.isActive());
            }
            // The count is written after all entries and matches the number of indexed entries
            // just written.
            editor.putInt(LauncherUtils.KEY_REGISTERED_TAG_COUNT, size);
        }
        // commit writes synchronously and returns whether the write succeeded, and that result
        // becomes the caller's result.
        return editor.commit();
    }

    public static final boolean addRegisteredTag(PurchaseInfo newTag) {
        if (preferences == null || newTag == null) {
            return false;
        }
        ArrayList registeredTags = loadRegisteredTags();
        // The new tag lands at the index equal to the old count, e.g. index 2 when 2 tags already
        // exist.
        registeredTags.add(newTag);
        return saveRegisteredTags(registeredTags);
    }

    public static final ArrayList loadRegisteredTags() {
        if (preferences == null) {
            return null;
        }
        int tagCount = preferences.getInt(
                LauncherUtils.KEY_REGISTERED_TAG_COUNT, 0);
        ArrayList result = new ArrayList();
        // A missing or non-positive count gives an empty list, never null, as long as preferences
        // is set.
        if (tagCount <= 0) {
            return result;
        }
        for (int i = 0; i < tagCount; i++) {
            String strNameKey = String.format(Locale.US,
                    LauncherUtils.FORMAT_KEY_REGISTERED_TAG_NAME, i);
            String strIdmKey = String.format(Locale.US,
                    LauncherUtils.FORMAT_KEY_REGISTERED_TAG_IDM, i);
            String strEnabledKey = String.format(Locale.US,
                    LauncherUtils.FORMAT_KEY_REGISTERED_TAG_ENABLED, i);

            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setSku(preferences.getString(strNameKey, null));
            purchaseInfo.setPayload(preferences.getString(strIdmKey,
                    null));
            purchaseInfo.setActive(preferences.getBoolean(strEnabledKey,
                    false));
            result.add(purchaseInfo);
        }
        return result;
    }
}
