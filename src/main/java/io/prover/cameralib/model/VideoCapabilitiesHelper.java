/*
 * Inspects the device's video encoders and answers two questions for recording: what bitrate to
 * use for a frame size, and whether H.264 can encode a size at a frame rate. The constructor
 * collects the AVC and HEVC encoder lists once. getBitrateFor picks a per-pixel rate by area tier
 * and clamps it to the union of the chosen encoders' bitrate ranges. getEncodersFor either accepts
 * sizes up to 1920 wide outright or queries the AVC encoders for size, rate and achievable frame
 * rates.
 */
package io.prover.cameralib.model;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Range;

import io.prover.cameralib.camera2.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCapabilitiesHelper {
    public final List<MediaCodecInfo> encoders;
    public final List<MediaCodecInfo> avc;
    public final List<MediaCodecInfo> hevc;

    public VideoCapabilitiesHelper() {
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        // encoders lists the AVC entries first and then the HEVC ones, so a codec matching both
        // types appears twice.
        avc = filterEncoderByType("avc", codecInfos);
        hevc = filterEncoderByType("hevc", codecInfos);
        List<MediaCodecInfo> temp = new ArrayList<>();
        temp.addAll(avc);
        temp.addAll(hevc);
        encoders = Collections.unmodifiableList(temp);
    }

    public static List<MediaCodecInfo> filterEncoderByType(String type, MediaCodecInfo[] codecInfos) {
        ArrayList<MediaCodecInfo> list = new ArrayList<>();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                for (String element : codecInfo.getSupportedTypes()) {
                    // The "video" check is case-sensitive, while the type name is lowercased
                    // before matching. The break adds each codec at most once per list.
                    if (element.contains("video") && element.toLowerCase().contains(type)) {
                        list.add(codecInfo);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Bits per pixel per second shrink as the area grows. Examples: 640x480 is 307,200 pixels, and
     * times 3 gives 921,600; 3840x2160 is 8,294,400 pixels, and times 2.2 gives 18,247,680.
     */
    public int getBitrateFor(int videoEncoder, Size size) {
        int area = size.height * size.width;
        int b;
        if (area < 200_000) {
            b = area * 6;
        } else if (area < 300_000) {
            b = (int) (area * 3.6);
        } else if (area < 2_500_000) {
            b = area * 3;
        } else {
            b = (int) (area * 2.2);
        }

        List<MediaCodecInfo> encodersList = avc;
        // On API 24 and later, the HEVC encoder uses the HEVC list at 75% of the rate; 6,220,800
        // becomes 4,665,600. The compound assignment truncates back to int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && videoEncoder == MediaRecorder.VideoEncoder.HEVC) {
            b *= 0.75;
            encodersList = hevc;
        }

        // These widen to the union of all matching encoders' bitrate ranges. With no matching
        // encoder, min stays Integer.MAX_VALUE above max 0 and the rate is returned unclamped.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (MediaCodecInfo info : encodersList) {
            for (String type : info.getSupportedTypes()) {
                if (type.contains("video")) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = info.getCapabilitiesForType(type).getVideoCapabilities();
                    Range<Integer> bitrate = videoCapabilities.getBitrateRange();
                    if (bitrate != null) {
                        if (bitrate.getLower() < min)
                            min = bitrate.getLower();
                        if (bitrate.getUpper() > max)
                            max = bitrate.getUpper();
                    }
                }
            }
        }
        if (min > max) return b;
        Range<Integer> commonBitrate = new Range<>(min, max);
        // Example: with encoders spanning 64,000 to 40,000,000, a rate of 50,000,000 is cut to
        // 40,000,000.
        if (b < commonBitrate.getLower()) b = commonBitrate.getLower();
        if (b > commonBitrate.getUpper()) b = commonBitrate.getUpper();

        return b;
    }

    /**
     * Returns {H264} when the size is accepted and an empty array otherwise. The size is swapped so
     * that width is the longer side.
     */
    public int[] getEncodersFor(Size size, double expected_fps) {
        int h = size.height;
        int w = size.width;
        // The size is normalized to landscape, so a portrait 1080x1920 is checked as 1920x1080.
        if (w < h) size = new Size(h, w);
        boolean foundAvc = false;
        List<MediaCodecInfo> encodersList = avc;
        boolean knownList = encodersList == avc || encodersList == encoders;
        // sizes up to 1920 wide are taken as supported without querying the codecs
        if (size.width <= 1920 && knownList) {
            foundAvc = true;
        } else {
            // The label lets the first codec that accepts end both loops.
            search:
            for (MediaCodecInfo info : encodersList) {
                for (String type : info.getSupportedTypes()) {
                    if (type.contains("video")) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (videoCapabilities.areSizeAndRateSupported(size.width, size.height, expected_fps)) {
                            // getAchievableFrameRatesFor exists only from API 23, so older devices
                            // accept on areSizeAndRateSupported alone.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                foundAvc = true;
                                break search;
                            }
                            Range<Double> achievableFrameRatesFor = videoCapabilities.getAchievableFrameRatesFor(size.width, size.height);
                            // A null range means the codec has no measured rates for this size,
                            // and it is not accepted.
                            if (achievableFrameRatesFor != null && achievableFrameRatesFor.getUpper() >= expected_fps) {
                                foundAvc = true;
                                break search;
                            }
                        }
                    }
                }
            }
        }
        // Only H.264 is ever reported here; HEVC support is not checked by this method.
        int[] encoders = new int[foundAvc ? 1 : 0];
        if (foundAvc) encoders[0] = MediaRecorder.VideoEncoder.H264;
        return encoders;
    }

}
