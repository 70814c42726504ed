/*
 * Binds the shared EffectItem list to RecyclerView rows with two view types, a normal entry and a
 * separator. The adapter keeps the selected position itself, and selectItem moves it by rebinding
 * the old and new rows. Taps are handed to the click listener with the row's current adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import altezo.photo.editor.photoblur.R;

/**
 * The effects list: each entry shows its rendered thumbnail (or its icon) and name, the selected
 * one framed; "__seperator__" entries are drawn as a divider. A tap goes to the click listener.
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.Holder> {
    /**
     * Compared exactly, so entry names must carry this spelling to be drawn as dividers.
     */
    private static final String SEPARATOR = "__seperator__";
    private final ArrayList<EffectItem> items;
    private final Context context;
    private final EffectItemClickListener clickListener;
    public int selectedPosition = -1;
    private RecyclerView recyclerView;

    public EffectsAdapter(ArrayList<EffectItem> items, Context context, EffectItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.effectThumbnail);
            name = view.findViewById(R.id.effectName);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means a separator row and 0 a normal entry; onCreateViewHolder chooses the layout from
        // it.
        return SEPARATOR.equals(items.get(position).name) ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_effect_separator : R.layout.item_effect;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EffectItem item = items.get(position);
        // When the inflated layout has no effectName view the holder's name is null, and the row
        // is left unbound and without a click listener.
        if (holder.name == null) {
            return;
        }
        holder.name.setText(item.name);
        // A thumbnail wins over an icon; with neither, the image is cleared so a recycled row does
        // not keep an older picture.
        if (item.thumbnail != null) {
            holder.thumbnail.setImageBitmap(item.thumbnail);
        } else if (item.iconRes != null) {
            holder.thumbnail.setImageResource(item.iconRes);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read at click time because a bound position can go stale; it may be -1,
        // which the click listener ignores.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so selectItem can scroll; it stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    /** Marks position as selected (-1: none) and, with scrollTo, brings it into view. */
    public void selectItem(int position, boolean scrollTo) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both rows rebind, so the old frame disappears and the new one appears; -1 on either side
        // skips that row.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        if (position >= 0) {
            notifyItemChanged(position);
            if (scrollTo && recyclerView != null) {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }
}
