package com.weldenia.fayrouz2016;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
   /**
    * Starts the given intent through the activity tracker.
    * @param parentActivity The activity that starts the intent.
    * @param intent The intent to start.
    */
    public static void launchActivity(Activity parentActivity, Intent intent)
    {
        // prepareLaunch must run before launch for every start that goes through this class.
        ActivityTracker.prepareLaunch();
        ActivityTracker.launch(parentActivity, new StartActivityTask(parentActivity, intent));
    }

    /**
     * Launches a class named relative to the app package. Activities are
     * started with FLAG_ACTIVITY_CLEAR_TOP; any other class is instantiated
     * and its runIntent methods are invoked with the parent activity.
     *
     * @param parent The activity that launches the class.
     * @param simpleClassName The class name without the package.
     * @param parentLogContextTest The name used in the unknown class message.
     */
    public static void launchNamedActivity(Activity parent, String simpleClassName, String parentLogContextTest)
    {
        // The name is resolved against the app package, so "Foo" becomes the package name plus
        // ".Foo".
        String className = parent.getPackageName() + "." + simpleClassName;
        try
        {
            // Activity subclasses are started by intent. Any other class needs an accessible
            // no-argument constructor.
            if(Activity.class.isAssignableFrom(Class.forName(className)))
            {
                Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
                Intent intent = new Intent(parent, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launchActivity(parent, intent);
            }
            else
            {
                Object targetObj = Class.forName(className).newInstance();
                Method[] methods = targetObj.getClass().getDeclaredMethods();
                // Every declared method named runIntent is invoked with the parent activity. An
                // exception thrown inside one is swallowed and the loop moves on.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(targetObj, parent);
                        } catch (InvocationTargetException e) {

                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // An unknown class, or a failure to instantiate or access it, launches nothing and
            // raises no error.
            final String message = "Unknown class '" + className + "' for '" + parentLogContextTest + "' activity.";
            Log.e("ActivityLauncher", message, e);
        }
        catch (InstantiationException e)
        {
            Log.e("ActivityLauncher", "Cannot instantiate class '" + className + "' for '" + parentLogContextTest + "' activity.", e);
        }
        catch (IllegalAccessException e)
        {
            Log.e("ActivityLauncher", "Cannot access class '" + className + "' for '" + parentLogContextTest + "' activity.", e);
        }
    }
}
