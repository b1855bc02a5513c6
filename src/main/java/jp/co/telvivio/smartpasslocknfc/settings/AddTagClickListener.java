/*
 * Forwards a click on any view to NfcTagListFragment.addTag, which either starts tag registration
 * or shows the tag-limit dialog; the fragment attaches it to the list's empty view.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

final class AddTagClickListener implements View.OnClickListener {
    //========================================================
    //  Fields
    //========================================================
    final NfcTagListFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    AddTagClickListener(NfcTagListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    //========================================================
    //  Methods of OnClickListener
    //========================================================
    @Override
    public final void onClick(@SuppressWarnings("unused") View v) {
        // The clicked view is ignored, so every click takes the same path.
        fragment.addTag();
    }
}
