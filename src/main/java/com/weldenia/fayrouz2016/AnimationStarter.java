/*
 * Runnable that starts a stored animation on a view, holding the view weakly so a queued run does
 * not keep it in memory.
 */
package com.weldenia.fayrouz2016;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View viewToAnimate, Animation newAnimation)
    {
        viewRef = new WeakReference(viewToAnimate);
        this.animation = newAnimation;
    }

    public void run()
    {
        View view = (View) viewRef.get();
        Animation animation = this.animation;

        // Does nothing if the view was collected, no animation was given, or the view is GONE.
        if (null != view && null != animation && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }

}
