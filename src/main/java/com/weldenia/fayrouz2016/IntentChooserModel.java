package com.weldenia.fayrouz2016;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * History model. Reads and persists the history on a background 
 * thread and synchronizes accesses to the internal state 
 * members of its instances.
 */
class IntentChooserModel extends DataSetObservable {
    static final String LOG_TAG = IntentChooserModel.class.getSimpleName();

    /**
     * Guards the registry only; each model guards its own state with its lock.
     */
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * One model per history file name; entries are never removed here, so each model lives as long
     * as the class.
     */
    private static final Map sDataModelRegistry = new HashMap();

    /**
     * A single thread runs load and persist tasks in submission order, so a persist never
     * overtakes an earlier queued load.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    /** The context. */
    final Context context;

    final String historyFileName;

    private ChoosePolicy policy;

    private PlaylistChangeListener sorter = new AppRankingSorter(this, (byte) 0);

    /**
     * The activities that can handle the intent, by position.
     */
    private final List activities = new ArrayList();

    /**
     * The history records of chosen activities.
     */
    final List historyRecords = new ArrayList();

    /**
     * The intent bound to this model.
     */
    private Intent intent;

    /**
     * The maximal history size we are keeping.
     */
    private int historyMaxSize = 50;

    /**
     * Flag whether we can read the history.
     */
    private boolean canReadHistory = true;

    /**
     * Flag whether we called read the history.
     */
    private boolean readHistoryCalled = false;

    /**
     * Flag whether the history has changed since reading it.
     */
    boolean historyChanged = true;
    /**
     * Handler for scheduling delayed tasks.
     */
    final Handler handler;

    final Object lock = new Object();

    /**
     * The registry key is the name as given, before the .xml suffix is added. A load is queued
     * only when canReadHistory and historyChanged are both true, and canReadHistory is cleared so
     * later calls queue none until a persist sets it again. With an empty name nothing loads, but
     * readHistoryCalled still becomes true.
     */
    public static IntentChooserModel getInstance(Context context, String historyFileName) {
        synchronized (INSTANCE_LOCK) {
            IntentChooserModel dataModel = (IntentChooserModel) sDataModelRegistry
                    .get(historyFileName);
            if (dataModel == null) {
                dataModel = new IntentChooserModel(context, historyFileName);
                sDataModelRegistry.put(historyFileName, dataModel);
            }
            synchronized (dataModel.lock) {
                // Make sure the model classes have started loading a history
                // if such exist.
                if (dataModel.canReadHistory && dataModel.historyChanged) {
                    dataModel.canReadHistory = false;
                    dataModel.readHistoryCalled = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        sExecutor.execute(new LoadHistoryTask(dataModel));
                    }
                }
            }
            return dataModel;
        }
    }

    /** ctor */
    private IntentChooserModel(Context context, String historyFileName) {
        this.handler = new Handler();
        // The application context is kept because the model lives in a static registry.
        this.context = context.getApplicationContext();
        // Appends .xml unless present: "history" becomes "history.xml"; a null or empty name is
        // kept as is.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    /**
     * Sets an intent to discover activities for.
     * 
     * @param intent Intent to assign. activity list is updated for given
     *        intent.
     */
    public void setIntent(Intent intent) {
        synchronized (lock) {
            // Reference equality: the same instance returns without requery or notify.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            // clear any activities from previous intent
            activities.clear();
            if (this.intent != null) {
                PackageManager packageManager = context.getPackageManager();
                List activityList = packageManager.queryIntentActivities(intent, 0);
                int activityCount = activityList.size();
                for (int i = 0; i < activityCount; ++i) {
                    ResolveInfo activity = (ResolveInfo)activityList.get(i);
                    activities.add(new WeightedResolveInfo(this, activity));
                }                
                // do sorting and notify
                sortActivities();
            }
            else {
                // notify we aren't bound to an intent. 
                notifyChanged();
            }
        }
    }    

    /**
     * Assigns to this model the intent chooser policy.
     * 
     * @param value The policy to use.
     */
    public void setPolicy(ChoosePolicy value) {
         policy = value;       
    }
    
    /**
     * Gets the count of activities.
     * 
     * @return Activity count.
     */
    public int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Gets an activity list entry at specific index.
     *
     * @param index Index to get.
     * @return activity at index.
     */
    public ResolveInfo getActivity(int index) {
        // index must be from 0 to count-1, or get throws.
        synchronized (lock) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(index);
            return activity.resolveInfo;
        }
    }

    /**
     * Gets the index of an activity.
     *
     * @param activity activity to search for
     * @return index of queried activity, or -1 if not found...
     */
    public int getActivityIndex(ResolveInfo activity) {
        int i = -1;
        List activities = this.activities;
        for (int j = 0, count = activities.size(); j < count; ++j) {
            final WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities.get(j);
            // Compares by reference, so only a ResolveInfo obtained from this model is found.
            if (currentActivity.resolveInfo == activity) {
                i = j;
                break;
            }
        }
        return i;
    }

    /**
     * Chooses a activity to handle the current set intent. This will result in
     * adding a historical record for that activity if it is not null.
     * 
     * @param index Index of the activity to choose.
     * @return component activity to choose in a list of Intent activities
     */
    public Intent chooseActivity(int index) {
        // The chosen activity is set as the explicit component on a copy of the intent. A policy
        // veto returns null and records nothing; otherwise a weight 1.0 record with the current
        // time is added.
        WeightedResolveInfo weightInfo = (WeightedResolveInfo)activities.get(index);
        
        ComponentName componentToRun = new ComponentName(weightInfo.resolveInfo.activityInfo.packageName,
                                             weightInfo.resolveInfo.activityInfo.name);
        
        // let the policy veto before launching intent...
        Intent intentToTest = new Intent(intent);
        intentToTest.setComponent(componentToRun);
        boolean blocked = false;
        if (policy != null) {
            Intent intentToCheck = new Intent(intentToTest);
            blocked = policy.isChoiceBlocked(intentToCheck);
            if (blocked) {
                return null;
            }
        }

        TimedComponentWeight historicalRecord = new TimedComponentWeight(componentToRun,
                System.currentTimeMillis(), 1.0f);
        recordChoice(historicalRecord);
        return intentToTest;
    }

    /**
     * Gets the default activity.
     * 
     * @return The default activity.
     */
    public ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            // Index 0 is the default; null when there are no activities.
            if (!activities.isEmpty()) {
                return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Sets the default activity. The default activity is set by creating a
     * historical record that is specifically this much more weighted that the
     * second most weighted activity.
     * 
     * @param position The index of the preferred activity.
     */
    public void setDefaultActivity(int position) {
        WeightedResolveInfo newDefaultInfo = (WeightedResolveInfo)activities.get(position);
        WeightedResolveInfo oldDefaultInfo =  (WeightedResolveInfo) activities.get(0);
        
        final float weight;
        if (oldDefaultInfo != null) {
            // Add a record with weight enough to have the new
            // default on top.
            weight = oldDefaultInfo.weight - newDefaultInfo.weight + 5;
        }
        else {
             weight = 1;
        }
        ComponentName defaultName = new ComponentName(newDefaultInfo.resolveInfo.activityInfo.packageName,
                newDefaultInfo.resolveInfo.activityInfo.name);
        TimedComponentWeight historicalRecord = new TimedComponentWeight(defaultName,
                System.currentTimeMillis(), weight);
        recordChoice(historicalRecord);
    }

    /**
     * Prunes the history records.
     */
    final void pruneHistory() {
        // Drops from the front, so the earliest records go first: 53 records with a maximum of 50
        // lose the first 3.
        final List historyRecords = this.historyRecords;
        final int pruneCount = historyRecords.size() - historyMaxSize;
        if (pruneCount > 0) {
            historyChanged = true;
            for (int i = 0; i < pruneCount; i++) {
                historyRecords.remove(0);
            }
        }
    }

    /**
     * Sorts the activities by the history records and notifies
     * observers of the change.
     */
    final void sortActivities() {
        synchronized (lock) {
            if ((sorter == null) || (activities.isEmpty())) {
                return;
            }
            sorter.onPlaylistsChanged(activities, Collections.unmodifiableList(historyRecords));
            notifyChanged();
        }
    }

    /**
     * Adds a record of choice to the history, persists the history in the
     * background and sorts the activities again.
     * 
     * @param choiceRecord A choice record.
     *        
     * @return True if the record was added. Otherwise we do not need to 
     * perform any action.
     */
    private boolean recordChoice(TimedComponentWeight choiceRecord) {
        // After adding and pruning, the changed flag is cleared, canReadHistory is set again, a
        // persist is queued and the activities are re-sorted.
        synchronized (lock) {
            // each time we add a record it is an indication that history has change.
            final boolean added = historyRecords.add(choiceRecord);
            if (added) {
                historyChanged = true;
            } else {
                // no record, indicate history is not changed.
                return false;
            }

            // prune old records.
            pruneHistory();

            // Reentrant on the same lock, so the nested block cannot deadlock.
            synchronized (lock) {
                // Only getInstance sets readHistoryCalled; a model without that step throws here.
                if (!readHistoryCalled) {
                    throw new IllegalStateException("No preceding call to #readHistoricalData");
                }
                if (historyChanged) {
                    historyChanged = false;
                    canReadHistory = true;
                    // persist history in the background
                    if (!TextUtils.isEmpty(historyFileName)) {
                        sExecutor.execute(new PersistHistoryTask(this));
                    }
                }
            }

            // re-apply criterias to sort again...
            sortActivities();
        }
        return true;
    }
}
