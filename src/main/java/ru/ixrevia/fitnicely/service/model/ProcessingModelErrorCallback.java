/*
 * Forwards a step's failure, with the step and its exception, to the ProcessingModel it was built
 * with.
 */
package ru.ixrevia.fitnicely.service.model;

public final class ProcessingModelErrorCallback implements TaskStep.OnErrorCallback {

    private final ProcessingModel model;

    public ProcessingModelErrorCallback(ProcessingModel model) {
        this.model = model;
    }

    @Override
    public final void onError(TaskStep taskStep, Exception error) {
        model.onError(taskStep, error);
    }
}
