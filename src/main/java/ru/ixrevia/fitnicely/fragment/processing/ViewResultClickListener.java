/*
 * Click handler that opens the model's finished video in an external player, granting read access
 * to its URI.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.Intent;
import android.view.View;

import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public final class ViewResultClickListener implements View.OnClickListener {
    public final ProcessingModel model;

    public ViewResultClickListener(ProcessingModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(View view) {
        // Read at click time, so a result stored after this listener was created is still used;
        // with none, nothing happens.
        DownloadFitNicelyFileResult downloadFitNicelyFileResult = model.downloadResult;
        if (downloadFitNicelyFileResult != null) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(downloadFitNicelyFileResult.resultUri, "video/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
