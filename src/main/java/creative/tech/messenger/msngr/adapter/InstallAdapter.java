/*
 * Shows installed apps with their last-open date, open count, name, icon and a lock toggle. A row
 * tap records the open in the entry and the shared package database, refreshes the row and
 * launches the app. A lock tap restarts AppService and then flips the entry's state. Locking on
 * Lollipop or later needs usage access, otherwise a dialog points to the system settings, and a
 * missing password opens the PIN screen. Both taps write through AppDatabaseHolder.database, while
 * the constructor opens a separate PackageDatabase just to read the locked-package list.
 */
package creative.tech.messenger.msngr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.activities.PinCodeActivity;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.entity.PackageEntry;
import creative.tech.messenger.msngr.service.AppService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class InstallAdapter extends RecyclerView.Adapter {
    /**
     * Bound by position and changed in place by both tap handlers, so the entries carry each row's
     * current count, date and lock state between binds.
     */
    private List<PackageEntry> items;
    private Activity activity;
    /**
     * This one field is shared by all rows. Each bind overwrites it, so a row's lock handler first
     * loads it from the tapped row's entry and stores it back there.
     */
    private int lockState = 0;
    private String source;
    private List<String> lockedPackages;
    /**
     * A separate store owned by this adapter and built from the activity; it is used only to read
     * the locked-package list.
     */
    private PackageDatabase packageStore;

    /**
     * Creates a new adapter according to the given parameters.
     *
     * @param items the list of installed apps
     */
    public InstallAdapter(List<PackageEntry> items, Activity activity, String source) {
        this.items = items;
        this.activity = activity;
        this.source = source;
        packageStore = new PackageDatabase(activity);

        lockedPackages = packageStore.getLockedPackages();
    }

    /**
     * The entry in memory is updated first, then its new date and count are written to the shared
     * database, keyed by package name.
     */
    private void recordUsage(PackageEntry app) {
        Log.e("assas", "UpdateDb: ");
        // The open count is stored as a string and incremented, so "4" becomes "5".
        // Integer.parseInt throws NumberFormatException if it is not a decimal integer.
        // The entry keeps the new count and date, so the next tap on the row counts from it and
        // the row shows them when bound again.
        app.setTimeOpen(String.valueOf((Integer.parseInt(app.getTimeOpen()) + 1)));
        // The pattern gives year-month-day, a " : " separator, then hour and minute joined by a
        // hyphen, in the device's default time zone and locale.
        app.setDateOpen(new SimpleDateFormat("yyyy-MM-dd : HH-mm").format(Calendar.getInstance().getTime()));
        AppDatabaseHolder.database.updatePackageOpenTime(new PackageEntry(app.getDateOpen(),
                app.getTimeOpen(), app.getPackageName()));
    }

    /**
     * Accept opens the system usage-access settings and closes the dialog, and cancel only closes
     * it. Nothing is locked from here, so the user must tap the lock again after granting access.
     */
    private void showUsageAccessDialog() {
        final Dialog usagestatsDia = new Dialog(activity, android.R.style.Theme_Translucent);
        usagestatsDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        usagestatsDia.setContentView(R.layout.dialog_trackusage);

        TextView accept = (TextView) usagestatsDia.findViewById(R.id.track_usage_tv_accept);
        TextView cancel = (TextView) usagestatsDia.findViewById(R.id.track_usage_tv_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usagestatsDia.cancel();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                activity.startActivity(intent);
                usagestatsDia.cancel();
            }
        });
        usagestatsDia.show();
    }

    /**
     * Asks for daily-interval stats over the last 10,000 ms, and a null or empty list is taken to
     * mean the app lacks usage access.
     */
    private boolean hasUsageAccess() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        final long end = System.currentTimeMillis();
        final long start = end - 10000;
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end);
        if ((usageStats == null) || (usageStats.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Called on every lock tap, before the new state is stored in the database.
     */
    private void restartAppService() {
        activity.stopService(new Intent(activity, AppService.class));
        activity.startService(new Intent(activity, AppService.class));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInstallViewHolder(parent, viewType);
    }

    /**
     * Inflates the item view which shows an installed app.
     *
     * @param parent the parent view group
     *
     * @return a new item view holder
     */
    public InstallViewHolder createInstallViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_install, parent, false);
        return new InstallViewHolder(view);
    }

    /**
     * Packages with no launch intent return null from the package manager and are skipped without
     * any message.
     */
    public void launchApp(Context c, String packageNameToLaunch) {
        PackageManager manager = c.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageNameToLaunch);
        if (i != null) {
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            c.startActivity(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInstallItem((InstallViewHolder) holder, position);
    }

    /**
     * Uses the given view holder to show the installed app in the item view.
     *
     * @param holder the view holder
     * @param position the position of the item
     */
    public void bindInstallItem(final InstallViewHolder holder, final int position) {
        final PackageEntry app= items.get(position);

        // Used here only to choose the lock icon for this row.
        lockState = app.getState();
        holder.lastOpenText.setText(app.getDateOpen());
        holder.timeText.setText(app.getTimeOpen());
        holder.nameText.setText(app.getLabel());
        holder.logoView.setImageDrawable(app.getIcon());

        // Steps run in order: count the open, redraw this row so the new count and date show,
        // reread the locked list, then launch.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordUsage(app);
                // The position is the one captured at bind time.
                notifyItemChanged(position);
                lockedPackages = packageStore.getLockedPackages();
                launchApp(activity.getApplicationContext(), app.getPackageName());
            }
        });
        if (lockState == 0)
            holder.lockIcon.setImageResource(R.mipmap.ic_unlock);
        else
            holder.lockIcon.setImageResource(R.mipmap.ic_lock1);
        holder.lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloaded from the tapped entry because a later bind of another row may have
                // overwritten the shared field.
                lockState = app.getState();
                // The service is restarted before the database write below, including when locking
                // stops at the usage-access dialog.
                restartAppService();
                if (lockState == 0) {
                    // Below Lollipop no usage-access check runs and the lock is applied at once;
                    // from Lollipop on it needs hasUsageAccess to return true.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        holder.lockIcon.setImageResource(R.mipmap.ic_lock1);
                        lockState = 1;
                        AppDatabaseHolder.database.updatePackageState(new PackageEntry(app.getPackageName(), lockState));
                    }
                    else if (hasUsageAccess()) {
                        holder.lockIcon.setImageResource(R.mipmap.ic_lock1);
                        lockState = 1;
                        AppDatabaseHolder.database.updatePackageState(new PackageEntry(app.getPackageName(), lockState));
                    }
                    else
                        showUsageAccessDialog();
                    // Runs after any attempt to lock, even when the dialog was shown instead, so
                    // the dialog and the PIN screen can both open from one tap.
                    if (!AppDatabaseHolder.database.hasPassword())
                        activity.startActivity(new Intent(activity, PinCodeActivity.class));
                } else {
                    // Unlocking has no permission or password check and is written at once.
                    holder.lockIcon.setImageResource(R.mipmap.ic_unlock);
                    lockState = 0;
                    AppDatabaseHolder.database.updatePackageState(new PackageEntry(app.getPackageName(), lockState));
                }
                // Stored back so the next tap and the next bind start from this value. When the
                // dialog was shown, lockState is still 0 and the entry stays unlocked.
                app.setState(lockState);
            }
        });
        // Positions 4, 8, 12, 16 and 20 only produce a log line, and the row's display is
        // unchanged.
        if (position == 4 || position == 8 || position == 12 || position == 16 || position == 20) {
            Log.e ("VAO", "VAO");
        }
    }

    /**
     * The view holder for displaying an installed app with its lock state.
     */
    public class InstallViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView lastOpenText;
        TextView timeText;
        ImageView logoView;
        ImageView lockIcon;
        LinearLayout rowLayout;
        /**
         * A tap target of its own for the lock, apart from rowLayout, which launches the app.
         */
        RelativeLayout lockLayout;

        /**
         * Creates a new instance of {@link InstallViewHolder}.
         *
         * @param v the item view
         */
        public InstallViewHolder(View v) {
            super(v);
            lastOpenText = (TextView) v.findViewById(R.id.item_install_last_open);
            timeText = (TextView) v.findViewById(R.id.item_install_time);
            nameText = (TextView) v.findViewById(R.id.install_tv_name);
            logoView = (ImageView) v.findViewById(R.id.install_iv_logo);
            rowLayout = (LinearLayout) v.findViewById(R.id.install_layout_total);
            lockIcon = (ImageView) v.findViewById(R.id.item_install_lock);
            lockLayout = (RelativeLayout) v.findViewById(R.id.item_install_lock_layout);
        }
    }
}
