/*
 * Feeds SelectLinkFragment's launcher list, one row per ResolveInfo in the fragment's
 * resolvedApps, showing that app's icon and label. It reads the list straight from the fragment on
 * every call, so the fragment must replace resolvedApps and call notifyDataSetChanged for the rows
 * to change.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

final class LauncherAdapter extends BaseAdapter {

	final SelectLinkFragment fragment;

	private LayoutInflater inflater;
	private PackageManager pm;

	public LauncherAdapter(SelectLinkFragment frag) {
		fragment = frag;
		this.inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pm = this.fragment.getActivity().getPackageManager();
	}

	@Override
	public final int getCount() {
		// A null list yields an empty list view instead of an exception.
		return (fragment.resolvedApps != null) ? fragment.resolvedApps.size()
				: 0;
	}

	@Override
	public final Object getItem(int position) {
		// Items and ids are not exposed; LinkItemClickListener resolves a click by its position in
		// resolvedApps.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {

		LauncherViewHolder holder;

		// A recycled row carries its holder in its view tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new LauncherViewHolder(this);

			convertView = inflater.inflate(R.layout.cell_initsetting_launcher,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageViewAppIcon);
			holder.label = (TextView) convertView
					.findViewById(R.id.textViewAppName);
			convertView.setTag(holder);
		} else {
			holder = (LauncherViewHolder) convertView.getTag();
		}

		ResolveInfo resolve = (ResolveInfo) fragment.resolvedApps
				.get(position);

		holder.icon.setImageDrawable(resolve.loadIcon(pm));
		holder.label.setText(resolve.loadLabel(pm));

		return convertView;
	}
}
