/*
 * One filter preview row, inflated from p_filter_preview, with an image, a checkable title and a
 * selection mark. The adapter sets filter on every bind, and the click listener created once here
 * reads it on each tap, so a recycled holder reports the filter it currently shows.
 */
package ru.ixrevia.fitnicely.fragment.area;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.FilterInfo;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;
    public final CheckedTextView textView;
    public final View selectedMark;
    public FilterInfo filter;

    public FilterViewHolder(@NonNull ViewGroup parent, OnItemSelectedCallback selectedCallback) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_filter_preview, parent, false));

        imageView = itemView.findViewById(R.id.image);
        textView = itemView.findViewById(R.id.title);
        selectedMark = itemView.findViewById(R.id.selectedMark);

        itemView.setOnClickListener(new FilterItemClickListener(this, selectedCallback));
    }

    public interface OnItemSelectedCallback {
        void onItemSelected(FilterViewHolder holder);
    }

}
