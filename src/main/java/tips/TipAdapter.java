/*
 * Feeds a RecyclerView from a flat list of TipItem rows. A row with a header becomes a header
 * view, and any other row becomes a tip view with a level icon. The row type is chosen from the
 * item itself, so sections are just header rows placed before their tips in the list.
 */
package tips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.device.FontProvider;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * Lists the battery tips: a header row for each section, then its tips with their level's icon.
 */
public class TipAdapter extends RecyclerView.Adapter<TipAdapter.Holder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TIP = 1;
    /**
     * Indexed by TipItem.level, so a tip's level must be 0, 1 or 2.
     */
    private static final int[] LEVEL_ICONS = {R.drawable.tip_level_0, R.drawable.tip_level_1, R.drawable.tip_level_2};

    /**
     * Held by reference: changing the list needs the matching notify call to update the view.
     */
    private final List<TipItem> items;
    private final FontProvider fontProvider;

    public TipAdapter(List<TipItem> items, FontProvider fontProvider) {
        this.items = items;
        this.fontProvider = fontProvider;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null header alone decides the type; the header row's other fields are not read.
        return items.get(position).header != null ? TYPE_HEADER : TYPE_TIP;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_tip_header : R.layout.item_tip;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TipItem item = items.get(position);
        if (item.header != null) {
            holder.title.setText(item.header);
            fontProvider.applyBoldTypeface(holder.title);
            // Header rows use only the title view.
            return;
        }
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        // The level is used directly as an array index; a level outside 0..2 throws here.
        holder.icon.setImageResource(LEVEL_ICONS[item.level]);
        // Fonts are applied on every bind, since a recycled holder is restyled each time it is
        // reused.
        fontProvider.applyBoldTypeface(holder.title);
        fontProvider.applyCondensedTypeface(holder.text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;
        final ImageView icon;

        Holder(View view) {
            super(view);
            // Both layouts go through this one holder; a header binds only title, so its layout
            // needs only tv_tip_title.
            title = view.findViewById(R.id.tv_tip_title);
            text = view.findViewById(R.id.tv_tip_text);
            icon = view.findViewById(R.id.iv_tip_level);
        }
    }
}
