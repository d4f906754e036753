/*
 * Combines several clock-offset samples into one estimate by averaging their offsets and
 * round-trip times, optionally after discarding the samples that deviate most. The constructor
 * computes Stats over the inputs. When filtering, it wraps each sample with its deviation in
 * standard deviations, sorts them worst first, cuts a leading run of outliers and recomputes Stats
 * on the rest. The result then answers the same INtpProvider queries as a single sample, with the
 * same one-hour and 50 ms clock-jump expiry rules.
 */
package ru.ixrevia.fitnicely.util.ntp;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AveragedNtpProvider implements INtpProvider {
    public final long mClockOffset;
    public final long avgRoundtrip;
    public final double offsetDispersion;

    public final int sourceSize;
    public final long localDelta;

    public final long mNtpTimeReference;

    public AveragedNtpProvider(List<? extends INtpProvider> results, boolean filterBadSamples) {
        // Wall-clock minus monotonic time at construction; isStillActual compares against it to
        // detect a later change of the device clock.
        localDelta = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        Stats stats = new Stats(results);
        if (filterBadSamples) {
            List<WrappedProvider> wrapped = new ArrayList<>(results.size());
            for (INtpProvider provider : results) {
                wrapped.add(new WrappedProvider(provider, stats));
            }

            Collections.sort(wrapped, WrappedProviderComparator.INSTANCE);

            // Cut limits as sample counts, truncated: with 10 samples they are 1 and 3, with 4
            // samples they are 0 and 1.
            int pos2sig = (int) (results.size() * 0.15f);
            int pos1sig = (int) (results.size() * 0.3f);

            int startIndex = 0;
            //all results < 1sigma
            if (wrapped.get(0).maxDiff() < 1) {
                startIndex = 0;
            } else if (wrapped.get(pos2sig).maxDiff() < 1) {
                // The list is sorted by falling deviation, so the first index under one sigma ends
                // the outlier run; if none of the first pos2sig samples qualify, exactly pos2sig
                // are dropped.
                startIndex = pos2sig;
                for (int i = 0; i < pos2sig; ++i) {
                    if (wrapped.get(i).maxDiff() < 1) {
                        startIndex = i;
                        break;
                    }
                }
            } else {
                // Looser case: drop up to pos1sig samples, stopping at the first one within two
                // sigma.
                startIndex = pos1sig;
                for (int i = 0; i < pos1sig; ++i) {
                    if (wrapped.get(i).maxDiff() < 2) {
                        startIndex = i;
                        break;
                    }
                }
            }

            // Everything from startIndex on is kept, so the dropped samples are always a prefix of
            // the worst-first order.
            List<INtpProvider> filtered = new ArrayList<>(results.size() - startIndex);
            for (int i = startIndex; i < wrapped.size(); ++i) {
                filtered.add(wrapped.get(i).provider);
            }

            stats = new Stats(filtered);
            sourceSize = filtered.size();
        } else {
            sourceSize = results.size();
        }

        this.mClockOffset = (long) stats.avgOffset;
        this.avgRoundtrip = (long) stats.avgRoundtrip;
        this.offsetDispersion = stats.offsetDispersion;

        // The oldest kept sample sets the reference, so the averaged estimate expires when that
        // sample is one hour old.
        this.mNtpTimeReference = stats.earliestTimeReference;
    }

    @Override
    public long getClockOffset() {
        return mClockOffset;
    }

    @Override
    public long getNtpTimeForTimestamp(long rawTimestamp) {
        return rawTimestamp + mClockOffset;
    }

    @Override
    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    @Override
    public long getRoundTripTime() {
        return avgRoundtrip;
    }

    @Override
    public boolean isStillActual() {
        // Stays near zero while wall clock and monotonic clock advance together; a clock change of
        // more than 50 ms makes the estimate stale.
        long delta = Math.abs(System.currentTimeMillis() - SystemClock.elapsedRealtime() - this.localDelta);
        if (delta > 50) return false;
        return SystemClock.elapsedRealtime() - mNtpTimeReference < 60 * 60 * 1000;//1hour
    }

    @Override
    public String toString() {
        return "AveragedNtpProvider{" +
                "mClockOffset=" + mClockOffset +
                ", avgRoundtrip=" + avgRoundtrip +
                ", offsetDispersion=" + offsetDispersion +
                ", sourceSize=" + sourceSize +
                ", localDelta=" + localDelta +
                ", mNtpTimeReference=" + mNtpTimeReference +
                '}';
    }

    /**
     * Mean and sample standard deviation (divided by n - 1) of offsets and round-trip times, plus
     * the smallest reference tick, over a list of samples.
     */
    public static class Stats {
        public final double avgRoundtrip;
        public final double avgOffset;

        public final double offsetDispersion;
        public final double roundtripDispersion;
        public final long earliestTimeReference;

        public Stats(List<? extends INtpProvider> results) {
            long avgRoundtrip = 0;
            long avgOffset = 0;
            long earliestTimeReference = Long.MAX_VALUE;

            for (INtpProvider result : results) {
                avgRoundtrip += result.getRoundTripTime();
                avgOffset += result.getClockOffset();

                long ntpReference = result.getNtpTimeReference();
                if (ntpReference < earliestTimeReference) {
                    earliestTimeReference = ntpReference;
                }
            }

            this.earliestTimeReference = earliestTimeReference;

            this.avgRoundtrip = (double) avgRoundtrip / results.size();
            this.avgOffset = (double) avgOffset / results.size();

            double offsetDispersion = 0;
            double roundtripDispersion = 0;

            for (INtpProvider result : results) {
                double d = result.getClockOffset() - this.avgOffset;
                offsetDispersion += d * d;

                double r = result.getRoundTripTime() - this.avgRoundtrip;
                roundtripDispersion += r * r;
            }

            this.offsetDispersion = Math.sqrt(offsetDispersion / (results.size() - 1));
            this.roundtripDispersion = Math.sqrt(roundtripDispersion / (results.size() - 1));
        }
    }

    /**
     * Pairs a sample with how many standard deviations its offset and round trip lie from the
     * mean; for offset 120, mean 100 and dispersion 10, offsetDiff is 2.0.
     */
    public static class WrappedProvider {
        public final INtpProvider provider;
        public final double roundTripDiff;
        public final double offsetDiff;

        public WrappedProvider(INtpProvider provider, Stats stats) {
            this.provider = provider;

            this.offsetDiff =
                    Math.abs(provider.getClockOffset() - stats.avgOffset) / stats.offsetDispersion;
            this.roundTripDiff =
                    Math.abs(provider.getRoundTripTime() - stats.avgRoundtrip) / stats.roundtripDispersion;
        }

        public double maxDiff() {
            return Math.max(offsetDiff, roundTripDiff);
        }
    }
}
