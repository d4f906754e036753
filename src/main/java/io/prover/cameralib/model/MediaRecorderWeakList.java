/*
 * Keeps one process-wide synchronized list with an entry for each MediaRecorderVideoOutput built.
 * Each entry holds a weak reference to the output, its identity hash, the recorder's string form
 * and a creation time. Because the reference is weak, an entry's toString shows whether its output
 * has been garbage-collected.
 */
package io.prover.cameralib.model;

import android.os.Build;

import java.lang.ref.WeakReference;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MediaRecorderWeakList {
    public final List<Info> recorders = Collections.synchronizedList(new ArrayList<Info>());

    public static final MediaRecorderWeakList INSTANCE=new MediaRecorderWeakList();

    public static class Info {
        public final int hash;
        public final String time;
        public final String recToString;
        public final WeakReference<MediaRecorderVideoOutput> recorder;

        public Info(MediaRecorderVideoOutput recorder) {
            this.recorder = new WeakReference<>(recorder);
            // The recorder's text is captured now so it can still be read after the output is
            // collected.
            this.recToString = recorder.mMediaRecorder.toString();
            this.hash = System.identityHashCode(recorder);

            // java.time.LocalTime needs API 26 or later; older devices use Date instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                time = LocalTime.now().toString();
            } else {
                time = new Date().toString();
            }
        }

        @Override
        public String toString() {
            // recorderReleased is true once the weak reference has been cleared.
            return "Info{" +
                    "hash=" + hash +
                    ", time='" + time + '\'' +
                    ", recToString='" + recToString + '\'' +
                    ",recorderReleased="+ (recorder.get()==null) +
                    '}';
        }
    }
}
