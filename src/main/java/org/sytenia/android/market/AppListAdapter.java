/*
 * Binds AppDownload items to market list rows, reusing recycled rows through the AppItemHolder
 * stored in each row's tag. For every bound row it asks PackageManager whether the package is
 * installed, writes the installed and updatable flags back onto the item, and shows one of three
 * states: an update label, a dimmed installed marker, or a free label. Icons load asynchronously
 * through one IconLoader, addressed by the repository URL, the app id and the icon name.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.sytenia.android.compat.VersionUtils;
import org.smartrobot.sytenia.launcher.R;

/**
 * List adapter for apps market.
 */
final class AppListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * One loader per adapter, built on the application context with the default app icon as
     * placeholder.
     */
    private final IconLoader imageLoader;

    public AppListAdapter(final Context context, final ArrayList list) {

        super(context, 0, list);

        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
        this.imageLoader = new IconLoader(
                context.getApplicationContext(), R.drawable.market_ic_app_default);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        View container = null;
        AppItemHolder holder = null;
        // A new row is inflated against the parent without being attached, and its holder goes
        // into the tag for later reuse.
        if(convertView == null) {
            container = inflater.inflate(R.layout.market_apps_item, parent, false);

            holder = new AppItemHolder();
            holder.iconView = (ImageView)container.findViewById(R.id.icon);
            holder.titleView = (TextView)container.findViewById(R.id.title);
            holder.providerView = (TextView)container.findViewById(R.id.provider);
            holder.priceView = (TextView)container.findViewById(R.id.price);
            holder.installedView = (TextView)container.findViewById(R.id.installed);
            container.setTag(holder);
        } else {
            container = convertView;
            holder = (AppItemHolder)container.getTag();
        }

        AppDownload app = (AppDownload)getItem(pos);
        if(app != null) {
            // Numbering is one-based: position 0 shows as "1. " followed by the name.
            holder.titleView.setText(new StringBuilder()
                    .append(pos + 1).append(". ").append(app.getName()).toString());
            holder.providerView.setText(app.getProvider());
            try {
                // A missing package throws NameNotFoundException, which selects the not-installed
                // branch.
                PackageInfo packageInfo = packageManager.getPackageInfo(app.getId(), 0);
                app.setInstalled(true);
                // Updatable when the installed version code is below the offered one; installed 3,
                // offered 5 gives true.
                app.setUpdatable(VersionUtils.getVersionCode(packageInfo) < app.getVersionCode());
            } catch(PackageManager.NameNotFoundException ex) {
                app.setInstalled(false);
                app.setUpdatable(false);
            }
            if(app.isUpdatable()) {
                holder.priceView.setText(R.string.market_label_update);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.installedView.setVisibility(View.GONE);
                // Alpha is reset because a recycled row may still carry 0.4 from an installed
                // item.
                container.setAlpha(1.0f);
            } else if(app.isInstalled()) {
                holder.installedView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.GONE);
                container.setAlpha(0.4f);
            } else {
                holder.priceView.setText(R.string.market_label_free);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.installedView.setVisibility(View.GONE);
                container.setAlpha(1.0f);
            }
            // The icon URL is the repository URL, then the id, a slash and the icon name.
            imageLoader.display(new StringBuilder(String.valueOf(MarketConfig.repositoryAppsUrl))
                    .append(app.getId()).append("/").append(app.getIcon()).toString(),
                    holder.iconView);
        }

        return container;
    }
}
