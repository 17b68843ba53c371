/*
 * Binds each stored charging session to an item_history row: the end time, a status label chosen
 * from the stored code, the mode (with "NA" shown as the not-available text), the start and end
 * levels, and the duration. Rows are inflated with the adapter's context, and the holder caches
 * the five text views, so binding only sets text and fonts. A tap reports the holder's current
 * adapter position to the listener. The click handler reads the listener field at click time, so
 * setOnItemClickListener may be called or replaced at any point.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import app.device.FontProvider;
import app.device.SystemUtils;
import model.BatteryHistoryItem;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * Lists the charging sessions: when each ended, its status and mode, the levels and the duration.
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.Holder> {
    private final Context context;
    /**
     * The list is held as given, so changes to it appear only after the caller notifies the
     * adapter.
     */
    private final List<BatteryHistoryItem> items;
    private final FontProvider fontProvider;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public HistoryListAdapter(Context context, List<BatteryHistoryItem> items) {
        // Convenience constructor that builds its own FontProvider from the context.
        this(context, new FontProvider(context), items);
    }

    public HistoryListAdapter(Context context, FontProvider fontProvider, List<BatteryHistoryItem> items) {
        this.context = context;
        this.items = items;
        this.fontProvider = fontProvider;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BatteryHistoryItem item = items.get(position);
        holder.time.setText(SystemUtils.formatDateTime(item.timeEnd));
        // The service stores 0 healthy, 1 normal and 2 overcharge.
        switch (item.chargingStatus) {
            case 0:
                holder.status.setText(R.string.healthy);
                break;
            case 1:
                holder.status.setText(R.string.normal);
                break;
            default:
                holder.status.setText(R.string.overcharge);
                break;
        }
        // The comparison ignores case, so "na" and "Na" also show the not-available text; every
        // other mode string is shown as stored.
        holder.mode.setText("NA".equalsIgnoreCase(item.chargingMode) ? context.getString(R.string.not_available) : item.chargingMode);
        // Formatted in the default locale with literal percent signs; for example, levels 20 and
        // 85 become "20% → 85%".
        holder.levels.setText(String.format(Locale.getDefault(), "%d%% → %d%%", item.levelStart, item.levelEnd));
        holder.duration.setText(SystemUtils.formatDuration(item.chargingDuration));
        fontProvider.applyBoldTypeface(holder.status);
        fontProvider.applyCondensedTypeface(holder.time);
        holder.itemView.setOnClickListener(view -> {
            // The position is read when the row is clicked, not captured during binding, so it
            // still matches the row after items shift without a rebind.
            if (onItemClickListener != null) onItemClickListener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each text view is looked up once per inflated row, and recycling reuses those references.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time, status, mode, levels, duration;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.history_time);
            status = view.findViewById(R.id.history_status);
            mode = view.findViewById(R.id.history_mode);
            levels = view.findViewById(R.id.history_levels);
            duration = view.findViewById(R.id.history_duration);
        }
    }
}
