/*
 * Forwards a step's completion, with the step and its result, to the ProcessingModel it was built
 * with.
 */
package ru.ixrevia.fitnicely.service.model;

public final class ProcessingModelDoneCallback implements TaskStep.OnDoneCallback {

    private final ProcessingModel model;

    public ProcessingModelDoneCallback(ProcessingModel model) {
        this.model = model;
    }

    @Override
    public final void onDone(TaskStep taskStep, Object result) {
        model.onDone(taskStep, result);
    }
}
