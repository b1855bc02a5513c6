/*
 * Caches a launcher row's icon and label views so LauncherAdapter can reuse them when it recycles
 * the row.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class LauncherViewHolder {
	final LauncherAdapter adapter;

	LauncherViewHolder(LauncherAdapter adt) {
		adapter = adt;
	}

	ImageView icon;
	TextView label;
}
