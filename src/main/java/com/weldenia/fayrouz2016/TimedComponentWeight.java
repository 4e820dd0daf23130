/*
 * Immutable value that pairs a ComponentName with a long time and a float weight. equals and
 * hashCode both use all three fields, and a null component is handled in each. The String
 * constructor parses a flattened component name before delegating.
 */
package com.weldenia.fayrouz2016;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class TimedComponentWeight
{

    public TimedComponentWeight(ComponentName componentname, long l, float f)
    {
        component = componentname;
        time = l;
        weight = f;
    }

    public TimedComponentWeight(String s, long l, float f)
    {
        // ComponentName.unflattenFromString returns null for a string without '/', leaving
        // component null.
        this(ComponentName.unflattenFromString(s), l, f);
    }

    /**
     * Two instances are equal only if they are of the same class, their components are both null
     * or equal, their times match, and their weights have identical bits.
     */
    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if(this != obj)
        {
            if(obj == null)
            {
                flag = false;
            } else
            if(getClass() != obj.getClass())
            {
                flag = false;
            } else
            {
                TimedComponentWeight timedcomponentweight = (TimedComponentWeight)obj;
                if(component == null)
                {
                    if(timedcomponentweight.component != null)
                    {
                        return false;
                    }
                } else
                if(!component.equals(timedcomponentweight.component))
                {
                    return false;
                }
                if(time != timedcomponentweight.time)
                {
                    flag = false;
                } else
                {
                    // Comparing bit patterns makes NaN equal to NaN and 0.0f different from -0.0f,
                    // matching hashCode.
                    if(Float.floatToIntBits(weight) != Float.floatToIntBits(timedcomponentweight.weight))
                    {
                        return false;
                    }
                }
            }
        }
        return flag;
    }

    public final int hashCode() {
        int i = 0;
        if(component != null)
            i = component.hashCode();
        // Example: a null component, time 0 and weight 0.0f give 31*(31*(0+31)+0)+0 = 29791.
        return (31 * (31 * (i + 31) + (int)(time ^ time >>> 32))) + Float.floatToIntBits(weight);
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("; activity:").append(component);
        stringbuilder.append("; time:").append(time);
        // new BigDecimal widens the float to double and prints its exact value, so 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    public final ComponentName component;
    public final long time;
    public final float weight;
}
