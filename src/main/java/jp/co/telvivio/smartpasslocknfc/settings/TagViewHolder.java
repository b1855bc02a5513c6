/*
 * Caches the three views of one tag cell, so TagListAdapter can rebind a recycled row without
 * repeating the findViewById lookups.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

final class TagViewHolder {

    TextView titleView;
    CompoundButton toggle;
    CheckBox checkBox;

    final NfcTagListFragment owner;

    TagViewHolder(NfcTagListFragment owner) {
        this.owner = owner;
    }
}
