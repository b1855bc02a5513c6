/*
 * Turns the owning chooser dialog's launchers list into rows that show each app's label with its
 * icon on the left. The count reads owner.launchers directly and treats null as empty, so the
 * dialog refreshes the rows by replacing that field and calling notifyDataSetChanged. getItem and
 * getItemId return placeholders; the click listener indexes owner.launchers itself.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

final class LauncherListAdapter extends BaseAdapter {

    final LauncherChooserDialog owner;

    private LayoutInflater inflater;
    private PackageManager packageManager;

    public LauncherListAdapter(LauncherChooserDialog owner) {
        this.owner = owner;
        // Requires the owner to be attached, since both the inflater and the package manager come
        // from its activity.
        this.inflater = (LayoutInflater) owner.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packageManager = owner.getActivity().getPackageManager();
    }

    @Override
    public final int getCount() {
        return owner.launchers != null ? owner.launchers.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        // Always null, so no caller can get a row's data through the adapter.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView textView = null;

        if (view == null) {
            // Inflates the platform select_dialog_item row; recycled rows are reused as they are.
            view = inflater.inflate(android.R.layout.select_dialog_item, null);
        }

        // Handles two row shapes: a ViewGroup whose first child is the label, or the label view
        // itself. Any other shape is returned unbound.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
            textView = (TextView) ((ViewGroup) view).getChildAt(0);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }

        // Attach data
        if (textView != null) {
            // The position is in range because getCount reads the same list.
            ResolveInfo ri = (ResolveInfo) owner.launchers.get(position);
            Resources resources = owner.getActivity().getResources();

            textView.setText(ri.loadLabel(packageManager));
            Drawable iconDrawable = ri.loadIcon(packageManager);
            // setCompoundDrawables draws the icon at its existing bounds, so the bounds are forced
            // to an iconSize by iconSize square here; without this the icon could be drawn at zero
            // or native size.
            int iconSize = resources.getDimensionPixelSize(R.dimen.dialog_selectlauncher_icon_size);
            iconDrawable.setBounds(new Rect(0, 0, iconSize, iconSize));
            int padding = resources.getDimensionPixelSize(R.dimen.dialog_selectlauncher_icon_marginRight);
            // Sets the gap between the icon and the label text.
            textView.setCompoundDrawablePadding(padding);
            textView.setCompoundDrawables(iconDrawable, null, null, null);
        }

        return view;
    }
}
