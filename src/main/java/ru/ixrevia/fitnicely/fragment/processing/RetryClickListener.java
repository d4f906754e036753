/*
 * Click handler that restarts failed processing by handing the stored retry data back to the
 * processing service, then resets the screen to its in-progress state.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.ixrevia.fitnicely.service.ProcessingService;
import ru.ixrevia.fitnicely.service.model.RetryData;

public final class RetryClickListener implements View.OnClickListener {
    public final ProcessingFragment fragment;

    public RetryClickListener(ProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        RetryData retryData;
        if (fragment.model == null) {
            retryData = null;
        } else {
            retryData = fragment.model.retryData;
        }
        // The service is started only when there is both retry data and an attached activity;
        // otherwise no work restarts, yet the screen below still switches to progress.
        if (retryData != null && fragment.getActivity() != null) {
            Context activity = fragment.getActivity();
            activity.startService(new Intent(activity, ProcessingService.class).putExtra("r", retryData));
        }

        // Swaps the error layout for the progress layout.
        ProcessingViewHolder viewHolder = fragment.viewHolder;
        viewHolder.enableProgressImage(true);
        viewHolder.progressText.setVisibility(View.VISIBLE);
        viewHolder.retryButton.setVisibility(View.GONE);
        viewHolder.filmAgainButton.setVisibility(View.GONE);
        viewHolder.cancelButton.setVisibility(View.VISIBLE);
        viewHolder.logger.setVisibility(View.GONE);
    }
}
