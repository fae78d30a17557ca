package creative.tech.messenger.msngr.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.entity.AppEntry;
import creative.tech.messenger.msngr.entity.PackageEntry;

import java.util.List;

/**
 * Lists apps with an add/remove toggle. The toggle's icon first follows each entry's added flag,
 * its action what is stored, and taps write directly to the shared package database.
 */
public class AppAddAdapter extends RecyclerView.Adapter {
    private List<AppEntry> apps;

    /**
     * Creates a new adapter according to the given parameters.
     *
     * @param apps the list of apps
     */
    public AppAddAdapter(List<AppEntry> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((AddAppViewHolder) holder, position);
    }

    /**
     * Inflates the item view which shows an app that can be added or removed.
     *
     * @param parent the parent view group
     * @return a new item view holder
     */
    public AddAppViewHolder createAddViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the item view to RecyclerView, which adds it to the list
        // itself.
        return new AddAppViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_add_app, parent, false));
    }

    /**
     * Uses the given view holder to show the app in the item view.
     *
     * @param holder   the view holder
     * @param position the position of the item
     */
    public void bindApp(AddAppViewHolder holder, int position) {
        final AppEntry app = apps.get(position);
        holder.iconView.setImageDrawable(app.getIcon());
        // An added flag of 0 means "not added". The plus icon offers adding, and any other
        // value shows the remove icon.
        if (app.getAddedFlag() == 0)
            holder.stateView.setImageResource(R.mipmap.ic_plus_big);
        else
            holder.stateView.setImageResource(R.mipmap.ic_cancel);
        holder.nameView.setText(app.getLabel());
        // A new listener is set on each bind because holders are recycled. It captures the entry
        // for this position.
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch reads what is stored at tap time, so the next tap undoes this one.
                if (!AppDatabaseHolder.database.isPackageRegistered(app.getPackageName())) {
                    // The insert is keyed by package name. The icon is updated right away, so the
                    // row changes without a rebind.
                    AppDatabaseHolder.database.insertPackage(new PackageEntry("", "0", app.getPackageName(), 0, 1));
                    holder.stateView.setImageResource(R.mipmap.ic_cancel);
                } else {
                    holder.stateView.setImageResource(R.mipmap.ic_plus_big);
                    AppDatabaseHolder.database.deletePackage(app.getPackageName());
                }
            }
        });
    }

    /**
     * The view holder for displaying an app with its add/remove state.
     */
    public class AddAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView stateView;
        public TextView nameView;

        /**
         * Creates a new instance of {@link AddAppViewHolder}.
         *
         * @param v the item view
         */
        public AddAppViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.add_app_iv_icapp);
            stateView = (ImageView) v.findViewById(R.id.add_app_iv_state);
            nameView = (TextView) v.findViewById(R.id.add_app_tv_appname);
        }
    }
}
