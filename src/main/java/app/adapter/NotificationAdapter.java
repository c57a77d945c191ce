/*
 * Lists ListEntry notifications from item_notification, with the key as title and the value as
 * message. Each row has two separate taps: the row itself goes to the OnItemClickListener and the
 * remove button to OnRemoveListener, both with the row's adapter position. The adapter removes
 * nothing on its own. Whoever owns the remove listener must update the list, for example through
 * setItems, which copies the new list and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solidvpn.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.listener.OnItemClickListener;
import app.config2.ListEntry;

/**
 * Rows of stored notifications: title (the entry's key), text (its value) and a remove button.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {

    /**
     * Told which row's remove button was tapped; the adapter's list is left unchanged.
     */
    public interface OnRemoveListener {
        void onRemove(int position);
    }

    private final LayoutInflater inflater;
    private List<ListEntry> items;
    private OnItemClickListener listener;
    /**
     * Null until setOnRemoveListener is called; while null, remove taps do nothing.
     */
    private OnRemoveListener removeListener;

    public NotificationAdapter(Context context, List<ListEntry> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<ListEntry> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ListEntry entry = items.get(position);
        holder.textTitle.setText(entry.getKey());
        holder.textMessage.setText(entry.getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView textTitle;
        final TextView textMessage;

        Holder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textMessage = view.findViewById(R.id.textMessage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
            // The button consumes its own click, so a remove tap is not also delivered as a row
            // tap.
            view.findViewById(R.id.buttonRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows earlier inserts and
                    // removals; NO_POSITION (-1) comes through while the row has none.
                    if (removeListener != null) removeListener.onRemove(getAdapterPosition());
                }
            });
        }
    }
}
