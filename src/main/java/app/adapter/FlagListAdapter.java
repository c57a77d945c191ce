/*
 * Binds a list of items to item_server rows, showing each item's flag image, its name and a
 * selected state. Glide loads the flag from the address flagOf gives, and the selected state comes
 * from isChosen at bind time. Subclasses supply only those three lookups; the adapter owns the
 * list, the inflation and the click wiring. Taps reach the OnItemClickListener through the Holder,
 * which reads the adapter's current listener at click time, so the listener may be set before or
 * after rows exist.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solidvpn.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.listener.OnItemClickListener;

/**
 * Rows of flag and name (item_server); the chosen item's row is shown selected. Subclasses say
 * where an item's flag and name come from and which item is chosen.
 */
public abstract class FlagListAdapter<T> extends RecyclerView.Adapter<FlagListAdapter<T>.Holder> {
    private final LayoutInflater inflater;
    /**
     * Not final: the constructor keeps the caller's list object, while setItems swaps in a copy,
     * after which the caller's later changes no longer show.
     */
    private List<T> items;
    private OnItemClickListener listener;

    protected FlagListAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /** The flag image's address. */
    protected abstract String flagOf(T item);

    protected abstract String nameOf(T item);

    protected abstract boolean isChosen(T item);

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        // isChosen is read only when a row binds, so a change of the chosen item shows only after
        // a rebind such as this one.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        // Glide ties the load to the view, so a recycled row's earlier load is replaced rather
        // than landing on the wrong item.
        Glide.with(holder.imageFlag).load(Uri.parse(flagOf(item))).into(holder.imageFlag);
        holder.textCountry.setText(nameOf(item));
        holder.itemView.setSelected(isChosen(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView imageFlag;
        final TextView textCountry;

        Holder(View view) {
            super(view);
            imageFlag = view.findViewById(R.id.imageFlag);
            textCountry = view.findViewById(R.id.textCountry);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is getAdapterPosition as is, which is RecyclerView.NO_POSITION
                    // (-1) while the row has none.
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
