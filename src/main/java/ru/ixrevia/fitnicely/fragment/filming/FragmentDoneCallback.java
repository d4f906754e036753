/*
 * Filming-done callback that only holds the fragment; ProcessRecordedVideoListener reaches the
 * fragment through its fragment field.
 */
package ru.ixrevia.fitnicely.fragment.filming;

public final class FragmentDoneCallback implements FilmingModel.OnFilmingDoneCallback {
    final FilmingFragment fragment;

    public FragmentDoneCallback(FilmingFragment fragment) {
        this.fragment = fragment;
    }
}
