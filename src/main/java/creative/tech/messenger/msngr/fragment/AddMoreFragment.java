/*
 * Lists the launchable apps on the device, leaving out packages in the default_support_app_list
 * array and this app itself. Each entry is flagged as added when AppDatabaseHolder.database
 * already has its package name. The list is rebuilt each time the view is created and is shown in
 * a vertical RecyclerView with dividers through AppAddAdapter.
 */
package creative.tech.messenger.msngr.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.adapter.AppAddAdapter;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.entity.AppEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddMoreFragment extends Fragment {
    /**
     * Handed to AppAddAdapter as this same list instance, which is then filled again on each
     * onCreateView.
     */
    private List<AppEntry> apps = new ArrayList();
    private AppAddAdapter appAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_addmore, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.addmore_rcv);
        // A view made again lists the apps afresh.
        this.apps.clear();
        PackageManager manager = getActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN with CATEGORY_LAUNCHER yields one ResolveInfo per launcher activity, so a
        // package with two launcher activities is added twice.
        List<ResolveInfo> availableActivities = getActivity().getPackageManager().queryIntentActivities(i, 0);
        List<String> defaultList = Arrays.asList(getResources().getStringArray(R.array.default_support_app_list));
        String currentPackage = getActivity().getPackageName();
        for (int index = 0; index < availableActivities.size(); index++) {
            ResolveInfo res = availableActivities.get(index);
            if (!defaultList.contains(res.activityInfo.packageName)) {
                // Set to 1 when the package is already registered and 0 otherwise, and passed to
                // AppEntry.
                int addedFlag = 0;
                // AppDatabaseHolder.database is a static field and must be set before this view is
                // created.
                if (AppDatabaseHolder.database.isPackageRegistered(res.activityInfo.packageName)) {
                    addedFlag = 1;
                }
                // This skips the app's own package even when it is not in the default list.
                if (!currentPackage.equals(res.activityInfo.packageName)) {
                    this.apps.add(new AppEntry(res.loadLabel(manager).toString(), res.loadIcon(manager), addedFlag, res.activityInfo.packageName));
                }
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation());
        this.appAdapter = new AppAddAdapter(this.apps);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.appAdapter);
        this.recyclerView.addItemDecoration(itemDecoration);
        return rootView;
    }
}
