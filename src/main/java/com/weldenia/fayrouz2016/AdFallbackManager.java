/*
 * Picks the next ad network to try after one fails, and passes activity lifecycle calls on to
 * every network it holds. All state is static, so every instance and caller share one fallback
 * position and one set of network objects. loadNextFallbackNetwork advances fallbackIndex and
 * scans indexes up to maxFallbackIndex for a slot that matches a network. On a match it creates
 * that network on first use, registers this object as its fallback listener and loads it into a
 * child of the given container. resetFallbackIndex rewinds the scan, and the onActivity methods
 * pass create, resume and pause to each network that has been created.
 */
package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackListener
{
    /**
     * Highest index the fallback scan visits; the static block sets it to 9.
     */
    private static final int maxFallbackIndex;
    /**
     * Final and set to false, so the LeadBolt branch in loadNextFallbackNetwork is skipped for
     * every scanned index.
     */
    private static final boolean flagA;
    private static final boolean flagB;
    private static boolean initialized;

    /**
     * Network objects are created on demand, and every use is null-checked so absent networks are
     * skipped. Within this class only leadBoltNetwork is ever assigned, inside
     * loadNextFallbackNetwork.
     */
    private static PrimaryAdNetwork listHolderA;
    private static FirstAdNetwork firstNetwork;
    private static SecondAdNetwork secondNetwork;
    private static ThirdAdNetwork thirdNetwork;
    private static NullAdNetworkA nullNetworkA;
    private static FourthAdNetwork fourthNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static FifthAdNetwork fifthNetwork;
    private static NullAdNetworkD nullNetworkD;
    private static SixthAdNetwork sixthNetwork;
    private static NullAdNetworkE nullNetworkE;
    private static SeventhAdNetwork seventhNetwork;
    private static NullAdNetworkC nullNetworkC;
    private static NullAdNetworkB nullNetworkB;
    private static EighthAdNetwork eighthNetwork;

    /**
     * Position of the last network tried, shared by all instances. It starts at 0, and each
     * loadNextFallbackNetwork call with a non-null container moves it forward by at least one.
     */
    private static int fallbackIndex;

    /**
     * Index at which each network becomes eligible in the scan. -1 can never equal a scanned
     * index, because the scan starts at fallbackIndex + 1, which is at least 1 while fallbackIndex
     * is not negative. Only fallbackSlot23 is compared, and it belongs to the LeadBolt network.
     */
    private static int fallbackSlot1;
    private static int fallbackSlot2;
    private static int fallbackSlot3;
    private static int fallbackSlot4;
    private static int fallbackSlot5;
    private static int fallbackSlot6;
    private static int fallbackSlot7;
    private static int fallbackSlot8;
    private static int fallbackSlot9;
    private static int fallbackSlot10;
    private static int fallbackSlot11;
    private static int fallbackSlot12;
    private static int fallbackSlot13;
    private static int fallbackSlot14;
    private static int fallbackSlot15;
    private static int fallbackSlot16;
    private static int fallbackSlot17;
    private static int fallbackSlot18;
    private static int fallbackSlot19;
    private static int fallbackSlot20;
    private static int fallbackSlot21;
    private static int fallbackSlot22;
    private static int fallbackSlot23;
    private static int fallbackSlot24;
    private static int fallbackSlot25;
    private static int fallbackSlot26;
    private static int fallbackSlot27;
    private static int fallbackSlot28;
    private static int fallbackSlot29;
    private static int fallbackSlot30;

    /**
     * Fixes the flags and slot table once per class load; the scan limit is derived last because
     * it depends on flagA.
     */
    static
    {
        flagA = false;
        flagB = false;
        fallbackSlot1 = -1;
        fallbackSlot2 = -1;
        fallbackSlot3 = -1;
        fallbackSlot4 = -1;
        fallbackSlot5 = -1;
        fallbackSlot6 = -1;
        // -1 + 1 gives 0, an index the scan never reaches for the same reason as -1.
        fallbackSlot7 = -1 + 1;
        fallbackSlot8 = -1;
        fallbackSlot9 = -1;
        fallbackSlot10 = -1;
        fallbackSlot11 = -1;
        fallbackSlot12 = -1;
        fallbackSlot13 = -1;
        fallbackSlot14 = -1;
        fallbackSlot15 = -1;
        fallbackSlot16 = -1;
        fallbackSlot17 = -1;
        fallbackSlot18 = -1;
        fallbackSlot19 = -1;
        fallbackSlot20 = -1;
        fallbackSlot21 = -1;
        fallbackSlot22 = -1;
        fallbackSlot23 = -1;
        fallbackSlot24 = -1;
        fallbackSlot25 = -1;
        fallbackSlot26 = -1;
        fallbackSlot27 = -1;
        fallbackSlot28 = -1;
        fallbackSlot29 = -1;
        fallbackSlot30 = -1;
        initialized = false;

        int networkMaxSlot = 10 - 1;
        // With flagA false this is Math.max(0, 9) = 9; with flagA true it is Math.max(1, 9), still
        // 9.
        maxFallbackIndex = Math.max(flagA ? 1 : 0, networkMaxSlot);
    }

    /**
     * Rewinds the scan so the next loadNextFallbackNetwork call starts again at index 1.
     */
    @Override
    public void resetFallbackIndex()
    {
        final String logMessage =
                "resetting mCurrentFallbackIndex from " + fallbackIndex + " to " + (0);
        fallbackIndex = 0;
    }

    @Override
    public void loadNextFallbackNetwork(Activity activity, View adContainer)
    {
        // A null container returns at once without advancing fallbackIndex, so the same position
        // is tried again on the next call.
        if (null != adContainer)
        {
            String logMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            AdNetwork nextAdNetwork = null;
            logMessage = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            // Advancing before the scan skips the index that just failed. For example, 0 becomes 1
            // and indexes 1 through 9 are checked. From 9 it becomes 10, the loop runs zero times,
            // and the index keeps growing on later calls until resetFallbackIndex.
            fallbackIndex = fallbackIndex + 1;
            for (int i = fallbackIndex; i <= maxFallbackIndex; ++i)
            {
                if (flagA)
                {
                    if (i == fallbackSlot23)
                    {
                        // Storing the matched index makes the next call resume the scan just after
                        // this network.
                        fallbackIndex = i;
                        // Created on first selection and reused afterwards, so lifecycle calls
                        // reach the same object that was loaded.
                        if (null == leadBoltNetwork)
                        {
                            leadBoltNetwork = new LeadBoltNetwork();
                        }
                        nextAdNetwork = leadBoltNetwork;
                        final String chosenMessage = "chose LeadBolt, index: " + i;
                        break;
                    }
                }
            }
            // Both fields are set before loadInto runs, so they are already in place for any
            // callback the load triggers.
            if (null != nextAdNetwork)
            {
                // Tell the fallback network to fallback when it's done...
                nextAdNetwork.fallbackListener = this;
                nextAdNetwork.isFallback = true;
            }

            if (nextAdNetwork != null) {
                // The ad goes into the child of adContainer whose id the network reports. If no
                // such child exists, nothing loads, yet fallbackIndex stays advanced.
                View fallbackAdContainer =
                        AdViews.findView(adContainer, (nextAdNetwork).getContainerId());
                if (fallbackAdContainer != null) {
                    nextAdNetwork.loadInto(activity, fallbackAdContainer);
                }
            }
        }
    }

    /**
     * Forwards onCreate to each created network in a fixed order and skips null fields. Because
     * the fields are static, the calls reach the same objects whichever activity is passed.
     */
    static void onActivityCreate(Activity activity)
    {
        if (null != listHolderA)
        {
            listHolderA.onCreate(activity);
        }

        if (null != firstNetwork)
        {
            firstNetwork.onCreate(activity);
        }

        if (null != secondNetwork)
        {
            secondNetwork.onCreate(activity);
        }

        if (null != thirdNetwork)
        {
            thirdNetwork.onCreate(activity);
        }

        if (null != nullNetworkA)
        {
            nullNetworkA.onCreate(activity);
        }

        if (null != fourthNetwork)
        {
            fourthNetwork.onCreate(activity);
        }

        if (null != leadBoltNetwork)
        {
            leadBoltNetwork.onCreate(activity);
        }

        if (null != fifthNetwork)
        {
            fifthNetwork.onCreate(activity);
        }

        if (null != nullNetworkD)
        {
            nullNetworkD.onCreate(activity);
        }

        if (null != sixthNetwork)
        {
            sixthNetwork.onCreate(activity);
        }

        if (null != nullNetworkE)
        {
            nullNetworkE.onCreate(activity);
        }

        if (null != seventhNetwork)
        {
            seventhNetwork.onCreate(activity);
        }

        if (null != nullNetworkC)
        {
            nullNetworkC.onCreate(activity);
        }

        if (null != nullNetworkB)
        {
            nullNetworkB.onCreate(activity);
        }

        if (null != eighthNetwork)
        {
            eighthNetwork.onCreate(activity);
        }
    }
    /**
     * Same fixed order and null checks as onActivityCreate, forwarding onResume instead.
     */
    static void onActivityResume(Activity activity)
    {
        if (null != listHolderA)
        {
            listHolderA.onResume(activity);
        }

        if (null != firstNetwork)
        {
            firstNetwork.onResume(activity);
        }

        if (null != secondNetwork)
        {
            secondNetwork.onResume(activity);
        }

        if (null != thirdNetwork)
        {
            thirdNetwork.onResume(activity);
        }

        if (null != nullNetworkA)
        {
            nullNetworkA.onResume(activity);
        }

        if (null != fourthNetwork)
        {
            fourthNetwork.onResume(activity);
        }

        if (null != leadBoltNetwork)
        {
            leadBoltNetwork.onResume(activity);
        }

        if (null != fifthNetwork)
        {
            fifthNetwork.onResume(activity);
        }

        if (null != nullNetworkD)
        {
            nullNetworkD.onResume(activity);
        }

        if (null != sixthNetwork)
        {
            sixthNetwork.onResume(activity);
        }

        if (null != nullNetworkE)
        {
            nullNetworkE.onResume(activity);
        }

        if (null != seventhNetwork)
        {
            seventhNetwork.onResume(activity);
        }

        if (null != nullNetworkC)
        {
            nullNetworkC.onResume(activity);
        }

        if (null != nullNetworkB)
        {
            nullNetworkB.onResume(activity);
        }

        if (null != eighthNetwork)
        {
            eighthNetwork.onResume(activity);
        }
    }
    /**
     * Same pattern for onPause, so a network created between lifecycle calls starts receiving
     * events from the next one.
     */
    static void onActivityPause(Activity activity)
    {
        if (null != listHolderA)
        {
            listHolderA.onPause(activity);
        }

        if (null != firstNetwork)
        {
            firstNetwork.onPause(activity);
        }

        if (null != secondNetwork)
        {
            secondNetwork.onPause(activity);
        }

        if (null != thirdNetwork)
        {
            thirdNetwork.onPause(activity);
        }

        if (null != nullNetworkA)
        {
            nullNetworkA.onPause(activity);
        }

        if (null != fourthNetwork)
        {
            fourthNetwork.onPause(activity);
        }

        if (null != leadBoltNetwork)
        {
            leadBoltNetwork.onPause(activity);
        }

        if (null != fifthNetwork)
        {
            fifthNetwork.onPause(activity);
        }

        if (null != nullNetworkD)
        {
            nullNetworkD.onPause(activity);
        }

        if (null != sixthNetwork)
        {
            sixthNetwork.onPause(activity);
        }

        if (null != nullNetworkE)
        {
            nullNetworkE.onPause(activity);
        }

        if (null != seventhNetwork)
        {
            seventhNetwork.onPause(activity);
        }

        if (null != nullNetworkC)
        {
            nullNetworkC.onPause(activity);
        }

        if (null != nullNetworkB)
        {
            nullNetworkB.onPause(activity);
        }

        if (null != eighthNetwork)
        {
            eighthNetwork.onPause(activity);
        }
    }
    static void onActivityDestroy() {
    }

    static void checkNetworksForResume()
    {
        if (null != listHolderA)
        {
        }

        if (null != firstNetwork)
        {
        }

        if (null != secondNetwork)
        {
        }

        if (null != thirdNetwork)
        {
        }

        if (null != nullNetworkA)
        {
        }

        if (null != fourthNetwork)
        {
        }

        if (null != leadBoltNetwork)
        {
        }

        if (null != fifthNetwork)
        {
        }

        if (null != nullNetworkD)
        {
        }

        if (null != sixthNetwork)
        {
        }

        if (null != nullNetworkE)
        {
        }

        if (null != seventhNetwork)
        {
        }

        if (null != nullNetworkC)
        {
        }

        if (null != nullNetworkB)
        {
        }

        if (null != eighthNetwork)
        {
        }
    }
    static void checkNetworksForPause()
    {
        if (null != listHolderA)
        {
        }

        if (null != firstNetwork)
        {
        }

        if (null != secondNetwork)
        {
        }

        if (null != thirdNetwork)
        {
        }

        if (null != nullNetworkA)
        {
        }

        if (null != fourthNetwork)
        {
        }

        if (null != leadBoltNetwork)
        {
        }

        if (null != fifthNetwork)
        {
        }

        if (null != nullNetworkD)
        {
        }

        if (null != sixthNetwork)
        {
        }

        if (null != nullNetworkE)
        {
        }

        if (null != seventhNetwork)
        {
        }

        if (null != nullNetworkC)
        {
        }

        if (null != nullNetworkB)
        {
        }

        if (null != eighthNetwork)
        {
        }
    }
}
