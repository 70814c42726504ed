/*
 * Shows the adjust tools as rows bound from ToolItems. The highlight follows selectedPosition, and
 * the mark shows whether the item's filterType is in activeTools, a public set filled by other
 * code. A tap moves the selection, rebinds every row and then passes the tapped position to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import altezo.photo.editor.photoblur.R;

/**
 * The adjust tool list. A tap selects the tool and tells the listener; the selected tool is
 * highlighted and every tool in activeTools (filterTypes already changed) carries a mark.
 */
public class ToolNavAdapter extends RecyclerView.Adapter<ToolNavAdapter.ToolHolder> {
    /**
     * Keyed by filterType rather than position, so marks follow their tools whatever the list
     * order; a change shows only after the next rebind.
     */
    public final Set<Integer> activeTools = new HashSet<>();
    private final AppCompatActivity activity;
    private final Context context;
    private final FragmentEventListener listener;
    /**
     * setItems swaps the list without notifying, so the caller must notify before the rows change.
     */
    private ArrayList<ToolItem> items = new ArrayList<>();
    /**
     * -1 highlights no row.
     */
    private int selectedPosition = -1;

    public ToolNavAdapter(AppCompatActivity activity, Context context, FragmentEventListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<ToolItem> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolHolder(LayoutInflater.from(activity).inflate(R.layout.item_adjust_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.label.setText(item.label);
        // Colour 0 is fully transparent, which clears the highlight on reused rows.
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.colorPrimary) : 0);
        holder.activeMark.setVisibility(activeTools.contains(item.filterType) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the bound one can be stale. While a row is
            // being removed it is -1, and that -1 is then stored as the selection and passed to
            // the listener.
            int clicked = holder.getBindingAdapterPosition();
            setSelectedPosition(clicked);
            // Both the old and the new highlighted rows change, so every row is rebound.
            notifyDataSetChanged();
            listener.onToolSelected(clicked);
        });
    }

    public static class ToolHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final View activeMark;

        ToolHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageViewToolIcon);
            label = view.findViewById(R.id.textViewToolLabel);
            activeMark = view.findViewById(R.id.viewToolActiveMark);
        }
    }
}
