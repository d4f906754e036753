/*
 * Holds one DownloadModel in a public final field set at construction.
 */
package ru.ixrevia.fitnicely.service.model;

public final class DownloadModelHolder {

    public final DownloadModel model;

    public DownloadModelHolder(DownloadModel model) {
        this.model = model;
    }
}
