/*
 * Persists a tag's active switch. The adapter stores the tag's store index as the switch's Integer
 * tag; this listener loads that PurchaseInfo, sets active to the new checked state and writes it
 * back at the same index.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.widget.CompoundButton;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

final class TagCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final NfcTagListFragment owner;
    
    TagCheckedChangeListener(NfcTagListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Object tag = compoundButton.getTag();
        // Switches that carry no Integer tag are ignored.
        if (tag != null && tag instanceof Integer) {
            int index = ((Integer) tag).intValue();
            PurchaseInfo info = RegisteredTagStore.getRegisteredTag(index);
            info.setActive(isChecked);
            RegisteredTagStore.replaceRegisteredTag(index, info);
        }
    }
}
