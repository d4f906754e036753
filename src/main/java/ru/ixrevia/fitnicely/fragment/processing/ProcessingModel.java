/*
 * Holds the fixed inputs of one processing run (video, target and filming settings). It also holds
 * the mutable outcome that the fragment saves and restores: retry data after a failure, the
 * downloaded result, and whether the dialog was shown.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import io.prover.cameralib.model.VideoFile;

import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.service.model.RetryData;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public class ProcessingModel
{
    public final VideoFile videoFile;
    public final ApiTarget area;
    public final FilmingConfig filmingConfig;

    public RetryData retryData;

    public DownloadFitNicelyFileResult downloadResult;

    public boolean dialogShown = false;

    public ProcessingModel(VideoFile videoFile, ApiTarget area, FilmingConfig filmingConfig)
    {
        this.videoFile = videoFile;
        this.area = area;
        this.filmingConfig = filmingConfig;
    }

}
