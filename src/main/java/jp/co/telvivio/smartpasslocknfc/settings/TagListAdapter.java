/*
 * Lists the registered NFC tags from RegisteredTagStore in reverse store order, in cells that hold
 * a name, an active switch and a selection checkbox. In normal mode the switch is shown and wired
 * to the owner's checkedChangeListener. While owner.actionMode is set, the checkbox replaces it
 * and mirrors the ListView's checked positions. getCount also updates the owner's empty view and
 * menu items, so each count query keeps them in step with the store.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

final class TagListAdapter extends BaseAdapter {

    final NfcTagListFragment owner;

    private LayoutInflater inflater;
    
    public TagListAdapter(NfcTagListFragment owner) {
        this.owner = owner;
        this.inflater = (LayoutInflater) owner.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // Side effects run on every call, including the one getView makes for each row.
        int count = RegisteredTagStore.getRegisteredTagCount();
        if (owner.emptyView != null) {
            owner.emptyView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (owner.addMenuItem != null) {
            // With no tags, both the add and delete items are hidden and the empty view is shown.
            boolean visible = count == 0 ? false : true;
            owner.addMenuItem.setVisible(visible);
        }
        if (owner.deleteMenuItem != null) {
            boolean visible = count == 0 ? false : true;
            owner.deleteMenuItem.setVisible(visible);
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder;

        // A holder is made once per inflated cell and kept as the view's tag; recycled cells reuse
        // it.
        if (convertView == null) {
            viewHolder = new TagViewHolder(owner);

            convertView = inflater.inflate(R.layout.cell_setting_nfctag, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textViewTagName);
            viewHolder.toggle = (CompoundButton) convertView.findViewById(R.id.switchEnabled);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        // Attach data
        int index = getCount() - position - 1;
        PurchaseInfo info = RegisteredTagStore.getRegisteredTag(index);

        viewHolder.titleView.setText(info.getSku());

        if (owner.actionMode == null) {
            // Normal Mode
            viewHolder.toggle.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            // The listener is removed before setChecked, so rebinding a recycled switch does not
            // fire it and write this row's state into the store under the previous row's index.
            viewHolder.toggle.setOnCheckedChangeListener(null);
            viewHolder.toggle.setChecked(info.isActive());
            // The tag stores the store index, not the list position, because
            // TagCheckedChangeListener uses it to reach the store.
            viewHolder.toggle.setTag(Integer.valueOf(index));
            viewHolder.toggle.setOnCheckedChangeListener(owner.checkedChangeListener);
        } else {
            // Selection Mode
            viewHolder.toggle.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            if (owner.listView != null) {
                // Checked state is looked up by list position, because the ListView tracks
                // positions. If listView is null, the checkbox keeps whatever state the recycled
                // cell had.
                SparseBooleanArray list = owner.listView.getCheckedItemPositions();
                if (list != null) {
                    viewHolder.checkBox.setChecked(list.get(position, false));
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            }
        }

        return convertView;
    }
}
