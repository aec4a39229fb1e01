/*
 * Holds its own copy of the day labels and binds each label to one inflated chip. Neither setter
 * notifies observers, so a change shows only once the adapter is notified or re-bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The days a live offer is valid on, one chip each, in an offer row.
 */
class ValidityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callers' lists are copied in, so later changes to a caller's list do not reach the adapter.
     */
    private final List<String> days = new ArrayList<>();

    void clearItems() {
        days.clear();
    }

    void setValidity(List<String> validity) {
        days.clear();
        // Replaces the days rather than appending to them. A null list throws from addAll.
        days.addAll(validity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_day_validity, parent, false);
        // The holder is anonymous and keeps no view fields; the day's TextView is looked up by id
        // on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_day)).setText(days.get(position));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
