/*
 * Reads a store sublink from string resources and passes StoreLauncher.openStoreLink a pair of
 * links, built from an Amazon id, a Play id lookup or the raw sublink depending on the branch
 * taken.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market78809 {

    public void runIntent(Context context){

        Resources res = context.getApplicationContext().getResources();
        String sublink = res.getString(R.string.Market78809_sublink);

        if (StoreLauncher.isAmazonDevice()) {
            String appId = StoreLauncher.lookupAmazonId(sublink);
            // An empty Amazon id opens nothing and shows a short toast instead.
            if (appId.length() > 0){
                StoreLauncher.openStoreLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
            } else Toast.makeText(context, R.string.unable_to_open_market_link,Toast.LENGTH_SHORT).show();
        } else {
            if (StoreLauncher.hasPlayStore()) {
                String appId = StoreLauncher.lookupPlayId(context, sublink);
                // A null or empty id opens nothing and shows no toast.
                if (appId != null && !appId.equals("")) StoreLauncher.openStoreLink(context, appId, appId);
            } else{
                // details and developer links live under store/apps/, everything else directly under store/
                String subLink = "details?", spaceUrlSuffix = "http://play.google.com/store/apps/";
                if (!(sublink.startsWith(subLink) || sublink.startsWith("developer?"))){
                    spaceUrlSuffix = "http://play.google.com/store/";
                }
                String marketLink = "market://" + sublink;
                spaceUrlSuffix += sublink;
                StoreLauncher.openStoreLink(context, marketLink, spaceUrlSuffix);
            }
        }


    }
}
