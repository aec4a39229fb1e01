/*
 * Shows a list of savings entries; each row has a name, an amount with its currency and a progress
 * bar that animates to the entry's share of its total. RecyclerView inflates rows in
 * onCreateViewHolder, then onBindViewHolder passes each one to bindProgress. bindProgress reads
 * the entry at that position from the list given to the constructor or to setItems. The amount
 * formatter is built on the first format call and reused for every later row.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.hcvmentertainer.R;

import android.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ProgressBreakdownAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows. setItems swaps it without
     * notifying the RecyclerView, so callers must refresh the adapter themselves.
     */
    private List<ModelRedemptionSummeryResponse.ProgressData> items;
    /**
     * Built on the first formatAmount call; the grouping pattern with English symbols uses commas
     * on any device locale, e.g. 1234567 becomes "1,234,567".
     */
    private DecimalFormat amountFormat;

    public ProgressBreakdownAdapter(androidx.fragment.app.FragmentActivity host, List<ModelRedemptionSummeryResponse.ProgressData> items) {
      this.items=items;
    }

    private void bindProgress(RecyclerView.ViewHolder holder, int position) {

        BreakdownViewHolder breakdownViewHolder = (BreakdownViewHolder) holder;

        breakdownViewHolder.title.setText(items.get(position).getName());
        breakdownViewHolder.amountText.setText(items.get(position).getCurrency()+" "+formatAmount(items.get(position).getSavings()));
        // Animates over half a second from the bar's current progress to percentOf(total,
        // savings), driving the "progress" property through ProgressBar.setProgress.
        ObjectAnimator animator = ObjectAnimator.ofInt(breakdownViewHolder.progressBar, "progress",  percentOf(items.get(position).getTotal_savings(),items.get(position).getSavings()));
        animator.setDuration(500L);
        animator.start();

    }
    /**
     * Truncates toward zero, e.g. savings of 37.9 out of a total of 150 gives 25.26, which becomes
     * 25.
     */
    private int percentOf(double total, double consumedValue) {
        return (int) ((consumedValue / total) * 100);
    }

    private String formatAmount(double savings) {
        String str_savings;

        if (amountFormat == null) {
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            amountFormat = new DecimalFormat("###,###,###,###", decimalFormatSymbols);
        }
        // Amounts in (0, 1] show as "1", so small nonzero savings never read as zero, and zero or
        // negative amounts show "0". Larger values are rounded by DecimalFormat's default
        // half-even mode, e.g. 2.5 becomes "2".
        if (savings <= 1 && savings > 0) {
            str_savings = "1";
        } else if (savings <= 0) {
            str_savings = "0";
        } else {

            str_savings = "" + amountFormat.format(savings);
        }

        return str_savings;
    }

    public void setItems(List<ModelRedemptionSummeryResponse.ProgressData> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A failure while binding one row is printed and skipped, so the rest of the list still
        // binds.
        try {
            bindProgress(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_breakdown_progress, parent, false);
        return new BreakdownViewHolder(view);
    }

    public static class BreakdownViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView amountText;
        private ProgressBar progressBar;

        public BreakdownViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_breakdown_item_title);
            amountText = (TextView) view.findViewById(R.id.tv_breakdown_saving_amount);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_breakdown_value);

        }
    }
}
