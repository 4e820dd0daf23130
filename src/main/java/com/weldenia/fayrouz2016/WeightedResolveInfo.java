package com.weldenia.fayrouz2016;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a float weight, tied to an IntentChooserModel, and orders instances by
 * weight with the heaviest first. equals and hashCode look only at the weight, so two entries with
 * different ResolveInfo but equal weights are equal.
 */
public final class WeightedResolveInfo implements Comparable {
	final IntentChooserModel owner;

	public final ResolveInfo resolveInfo;

	public float weight;

	public WeightedResolveInfo(IntentChooserModel model, ResolveInfo pResolveInfo) {
		owner = model;
		resolveInfo = pResolveInfo;
	}

	@Override
	public final int compareTo(Object object) {
		WeightedResolveInfo another = (WeightedResolveInfo)object;
		// Subtracting the raw float bits sorts non-negative weights in descending order. For
		// example, this at 2.0 against another at 1.0 gives a negative result, so 2.0 comes first.
		return Float.floatToIntBits(another.weight) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		WeightedResolveInfo that = (WeightedResolveInfo)object;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(that.weight)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return Float.floatToIntBits(weight) + 31;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// new BigDecimal(weight) prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
