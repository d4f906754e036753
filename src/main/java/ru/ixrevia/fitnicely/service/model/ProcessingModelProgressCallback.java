/*
 * Turns step progress into ProcessingModel updates and callbacks, storing the last status response
 * or fraction.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.response.UploadFileResult;

public final class ProcessingModelProgressCallback implements TaskStep.OnProgressCallback {

    private final ProcessingModel model;

    public ProcessingModelProgressCallback(ProcessingModel model) {
        this.model = model;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public final void onProgress(TaskStep taskStep, float progress, Object data) {
        // The identity check ignores reports from any step other than the current one.
        if(taskStep == model.currentStep){
            // Non-null data is a status response; null data means the float is an upload fraction.
            if(data != null){
                model.progressResponce = (UploadFileResult) data;
                model.callbacks.onProcessing(model.videoFile, model.currentStepNum, (UploadFileResult) data);
            } else {
                model.progress = progress;
                model.callbacks.onProgress(model.videoFile, model.currentStepNum, progress);
            }
        }
    }
}
