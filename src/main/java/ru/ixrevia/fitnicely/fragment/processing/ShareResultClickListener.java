/*
 * Click handler that offers the finished video to other apps through the system share chooser,
 * granting them temporary read access to its URI.
 */
package ru.ixrevia.fitnicely.fragment.processing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.transport.response.DownloadFitNicelyFileResult;

public final class ShareResultClickListener implements View.OnClickListener {
    public final ProcessingFragment fragment;

    public ShareResultClickListener(ProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Without a stored result the click does nothing; the fragment's model itself must be
        // non-null here.
        DownloadFitNicelyFileResult downloadResult = fragment.model.downloadResult;
        if (downloadResult != null) {
            Uri uri = downloadResult.resultUri;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Needs the fragment attached to an activity.
            fragment.getActivity().startActivity(Intent.createChooser(intent, fragment.getString(R.string.shareVideoIntentTitle)));
        }
    }
}
