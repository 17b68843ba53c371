/*
 * Shows each SoundItem's name in an item_sound row and marks the row selected from the item's own
 * flag. A tap runs select, which sets the tapped item's flag, clears all the others, redraws the
 * list and then reports the position, so at most one item is selected after any tap. The selection
 * lives in the SoundItem objects themselves, which are shared with whoever supplied the list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.device.FontProvider;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * Lists the alarm sounds; a tap marks the sound as the one selected and reports its position.
 */
public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<SoundItem> items;
    private final FontProvider fontProvider;
    private OnItemClickListener listener;

    public SoundAdapter(List<SoundItem> items, FontProvider fontProvider) {
        this.items = items;
        this.fontProvider = fontProvider;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SoundItem item = items.get(position);
        holder.name.setText(item.name);
        fontProvider.applyCondensedTypeface(holder.name);
        // The selected state comes only from the item's flag, so rebinding a recycled row restores
        // the right look.
        holder.itemView.setSelected(item.selected);
        // The position is read at click time, so it stays correct after the list changes.
        holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
    }

    private void select(int position) {
        // Every flag is rewritten, so only the item at position ends up selected; a position
        // outside the list clears them all.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == position;
        }
        // A full refresh is used because both the old and the new selected rows need redrawing.
        notifyDataSetChanged();
        // The listener is called after the flags change, so it can read the new selection from the
        // list.
        if (listener != null) listener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.sound_name);
        }
    }
}
