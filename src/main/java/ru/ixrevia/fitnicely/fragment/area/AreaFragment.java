/*
 * Shows one area's screen. onCreate takes the "area" argument, using it directly when it is
 * already an Area and otherwise fetching it by code. onViewCreated builds the view holder, wires
 * both buttons and restores the saved interval. Filters are requested through loadFilters right
 * after the view exists, again when the network reply lands, and once more two seconds later; its
 * guards turn extra calls into no-ops.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.Area;
import ru.ixrevia.fitnicely.model.FiltersCache;
import ru.ixrevia.fitnicely.transport.FitNicelyTransport;

public class AreaFragment extends Fragment {

    public AreaViewHolder areaViewHolder;
    public ApiTarget target;
    public Area area;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without an "area" argument, target and area stay null and loadFilters never fetches
        // anything.
        if (getArguments() != null && getArguments().containsKey("area")) {
            target = getArguments().getParcelable("area");
            if (target instanceof Area) {
                this.area = (Area)target;
            }
            else {
                // The reply may arrive before or after onViewCreated, so both the listener and
                // onViewCreated apply the area to the view.
                FitNicelyTransport.INSTANCE.getArea(target.code, new AreaFragmentNetworkListener(this));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_area, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        areaViewHolder = new AreaViewHolder((ViewGroup) view);
        if (area != null) {
            areaViewHolder.setArea(area);
        }

        areaViewHolder.leaveButton.setOnClickListener(new LeaveButtonClickListener(this));
        areaViewHolder.startFilmingButton.setOnClickListener(new StartFilmingClickListener(this));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // The default 0 matches no entry, so the spinner keeps its first option.
        areaViewHolder.selectMaxInterval(sharedPreferences.getInt("maxIntervalMs", 0));

        loadFilters();

        // Gives a second attempt; if the first load returned an empty list, filtersAdapter is
        // still null and this call retries.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new LoadFiltersRunnable(this), 2000);
    }

    public final void loadFilters() {
        // A non-null filtersAdapter means filters are already shown, which stops repeat loads.
        if (areaViewHolder == null || area == null || (areaViewHolder.filtersAdapter != null)) {
            return;
        }

        FiltersCache.INSTANCE.getOrLoadForAreaAsync(area, new FiltersLoadedCallback(this));
    }

}
