package ru.ixrevia.fitnicely.util.ntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import ru.ixrevia.fitnicely.AppHost;
import ru.ixrevia.fitnicely.Settings;
import standin.SntpStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
    /** A sample with the given offset and round trip, taken now. */
    static class Sample implements INtpProvider {
        final long offset, roundTrip, reference = SystemClock.elapsedRealtime();

        Sample(long offset, long roundTrip) {
            this.offset = offset;
            this.roundTrip = roundTrip;
        }

        public long getClockOffset() { return offset; }
        public long getNtpTimeForTimestamp(long rawTimestamp) { return rawTimestamp + offset; }
        public long getNtpTimeReference() { return reference; }
        public long getRoundTripTime() { return roundTrip; }
        public boolean isStillActual() { return true; }
    }

    final List<INtpProvider> delivered = new CopyOnWriteArrayList<>();

    @Before
    public void freshTimeSync() {
        AppHost.startStandIns();
        TimeSync.instance = null;
    }

    @After
    public void resetStandIn() throws Exception {
        SntpStandIn.get().offsetMs = 0;
        AppHost.startStandIns();
    }

    @Test
    public void offsetMatchesTheServersShift() throws Exception {
        SntpStandIn.get().offsetMs = 90_000;
        TimeSync.getInstance().getReady(null, delivered::add);
        assertTrue(AppHost.waitFor(() -> !delivered.isEmpty(), 30_000));
        // each kept sample was answered within the 1000 ms request timeout, which bounds its error
        assertEquals(90_000, delivered.get(0).getClockOffset(), 1000);
        assertSame(delivered.get(0), TimeSync.getInstance().ntpData);
    }

    @Test
    public void noServerDeliversNothingAndLaterCallsStillWork() throws Exception {
        Settings.NTP_HOST = "no-ntp-server.invalid";
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHost.waitFor(() -> pool.getActiveCount() == 0, 10_000);
        long done = pool.getCompletedTaskCount();
        TimeSync.getInstance().getReady(null, delivered::add);
        assertTrue(AppHost.waitFor(() -> pool.getCompletedTaskCount() > done, 30_000));
        assertTrue(delivered.isEmpty());
        assertNull(TimeSync.getInstance().ntpData);

        Settings.NTP_HOST = SntpStandIn.get().host;
        TimeSync.getInstance().getReady(null, delivered::add);
        assertTrue(AppHost.waitFor(() -> !delivered.isEmpty(), 30_000));
    }

    @Test
    public void filteringDropsAFarOffSample() {
        List<INtpProvider> samples = new ArrayList<>();
        for (int i = 0; i < 9; i++)
            samples.add(new Sample(96 + i, 30 + i % 3));
        samples.add(new Sample(5000, 31));
        assertEquals(590, new AveragedNtpProvider(samples, false).getClockOffset());

        AveragedNtpProvider filtered = new AveragedNtpProvider(samples, true);
        assertEquals(100, filtered.getClockOffset());
        assertEquals(9, filtered.sourceSize);
    }

    @Test
    public void aResultGoesStaleAfterAWallClockJump() {
        AveragedNtpProvider result = new AveragedNtpProvider(List.of(new Sample(100, 30)), false);
        assertTrue(result.isStillActual());
        // The elapsed clock moves 1 s on while the wall clock (real time in this host) stands still:
        // to the result, the wall clock was set back by 1 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(result.isStillActual());
    }
}
