/*
 * Provides the sort order for AveragedNtpProvider's outlier filter, so outliers form a leading run
 * that can be cut as a prefix.
 */
package ru.ixrevia.fitnicely.util.ntp;

import java.util.Comparator;

/**
 * Orders wrapped providers by descending deviation.
 */
public final class WrappedProviderComparator implements Comparator {
    public static final WrappedProviderComparator INSTANCE = new WrappedProviderComparator();

    private WrappedProviderComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be WrappedProvider instances, or the cast fails.
        return Double.compare(((AveragedNtpProvider.WrappedProvider) second).maxDiff(), ((AveragedNtpProvider.WrappedProvider) first).maxDiff());
    }
}
