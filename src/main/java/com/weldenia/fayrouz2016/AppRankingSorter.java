/*
 * Reranks a list of WeightedResolveInfo entries by how often and how recently their package
 * appears in a list of TimedComponentWeight records, then sorts that list in place.
 * onPlaylistsChanged rebuilds a package-name map, which is kept as a field, on every call. It
 * first zeroes each entry's weight, then walks the records from last to first and adds decayed
 * weights to the matching entries.
 */
package com.weldenia.fayrouz2016;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRankingSorter implements PlaylistChangeListener {
    final IntentChooserModel context;
    /**
     * Maps a package name to its entry and is cleared at the start of each call. If two entries
     * share a package, the later one in the list replaces the earlier in the map, so only the
     * later one gains weight.
     */
    private final Map entriesByPackage;

    private AppRankingSorter(IntentChooserModel intentchoosermodel) {
        context = intentchoosermodel;
        entriesByPackage = new HashMap();
    }

    AppRankingSorter(IntentChooserModel intentchoosermodel, byte byte0) {
        this(intentchoosermodel);
    }

    @Override
    public final void onPlaylistsChanged(List list, List records) {
        Map map;
        int i;
        int index;
        float f;
        float initialWeight;
        initialWeight = 1.0F;
        map = entriesByPackage;
        map.clear();
        i = list.size();
        index = 0;
        while (true) {
            if (index >= i) {
                break;
            }
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) list.get(index);
            weightedresolveinfo.weight = 0.0F;
            String s = weightedresolveinfo.resolveInfo.activityInfo.packageName;
            map.put(s, weightedresolveinfo);
            index++;
        }

        // Newest records first; each matched record counts 0.95 times the one after it.
        index = records.size() - 1;
        f = initialWeight;
        while (index >= 0) {
            TimedComponentWeight timedcomponentweight = (TimedComponentWeight) records.get(index);
            String packageName = timedcomponentweight.component.getPackageName();
            WeightedResolveInfo entry = (WeightedResolveInfo) map.get(packageName);
            if (entry != null) {
                float oldWeight = entry.weight;
                float added = f * timedcomponentweight.weight;
                entry.weight = oldWeight + added;
                // The decay advances only on a match. For example, with records A, X, A (each
                // weight 1) read from the end and X unmatched, the last A adds 1, X adds nothing
                // and leaves f at 0.95, and the first A adds 0.95, so A ends at 1.95.
                f *= 0.95F;
            }
            index--;
        }

        // The order comes from WeightedResolveInfo's natural ordering, and the passed list must be
        // modifiable.
        Collections.sort(list);
    }
}
