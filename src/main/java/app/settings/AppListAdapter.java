/*
 * Shows a list of PackageSetting entries in a RecyclerView, one row per app with its label,
 * package name and icon. onCreateViewHolder captures the parent's Context and builds an icon
 * loader, and onBindViewHolder then uses that loader, so binding depends on a holder having been
 * created first. Clicking a row opens a permission dialog through ShowPermissionDialogListener.
 * The setting chosen there is written into apps and handed to itemListener.
 */
package app.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.clipboardmanager.R;

import me.zhanghai.android.appiconloader.AppIconLoader;

import java.util.List;

import model.PackageSetting;
import util.Checks;

public final class AppListAdapter extends RecyclerView.Adapter {
	public AppIconLoader iconLoader;
	public Context context;
	/**
	 * The list is kept by reference, not copied. PermissionRadioListener changes entries in place
	 * by position.
	 */
	public final List<PackageSetting> apps;
	public final PackageManager packageManager;
	public final OnItemClickListener itemListener;

	public AppListAdapter(List<PackageSetting> packageSettings, PackageManager packageManager,
			OnItemClickListener listener) {
		super();
		Checks.checkParameter(packageSettings, "pkgList");
		apps = packageSettings;
		this.packageManager = packageManager;
		itemListener = listener;
	}

	@Override
	public final int getItemCount() {
		return apps.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Checks.checkParameter(parent, "parent");
		// context and iconLoader are shared fields, replaced each time a holder is created.
		// ShowPermissionDialogListener reads context later to build its dialog.
		context = parent.getContext();
		Checks.checkNotNull(context);
		// Icons are sized to the platform's app_icon_size dimension, in pixels.
		iconLoader = new AppIconLoader(context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size), false, context);
		View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
		Checks.checkExpression(view, "from(context).inflate(R.\u2026.item_app, parent, false)");
		return new AppViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		AppViewHolder viewHolder = (AppViewHolder)holder;
		// The row position indexes apps directly, so each bind shows the entry currently stored
		// there.
		ApplicationInfo appInfo = apps.get(i).applicationInfo;
		viewHolder.titleView.setText(appInfo.loadLabel(packageManager));
		viewHolder.summaryView.setText(appInfo.packageName);

		ImageView imageView = viewHolder.iconView;
		AppIconLoader appIconLoader = iconLoader;
		Checks.checkNotNull(appIconLoader);
		imageView.setImageBitmap(appIconLoader.loadIcon(appInfo));
		// A new click listener is made on every bind and keeps the row's position. That position
		// later indexes apps when the dialog reads and writes the setting.
		viewHolder.rootView.setOnClickListener(new ShowPermissionDialogListener(this, i));
	}

	public static final class AppViewHolder extends RecyclerView.ViewHolder {
		public final View rootView;
		public final ImageView iconView;
		public final TextView titleView;
		public final TextView summaryView;

		/**
		 * The four views are looked up once per holder and reused on every bind.
		 */
		public AppViewHolder(View view) {
			super(view);
			rootView = view.findViewById(R.id.root);
			Checks.checkExpression(rootView, "itemView.findViewById(R.id.root)");
			iconView = view.findViewById(R.id.icon);
			Checks.checkExpression(iconView, "itemView.findViewById(R.id.icon)");
			titleView = view.findViewById(R.id.title);
			Checks.checkExpression(titleView, "itemView.findViewById(R.id.title)");
			summaryView = view.findViewById(R.id.summary);
			Checks.checkExpression(summaryView, "itemView.findViewById(R.id.summary)");
		}
	}

	public interface OnItemClickListener {
		/**
		 * Receives the updated entry together with its index in apps.
		 */
		void onItemClick(PackageSetting packageSetting, int i);
	}
}
