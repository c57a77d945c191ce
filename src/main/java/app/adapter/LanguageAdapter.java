/*
 * Shows LanguageItem rows from item_language: each row's name, and a check that is visible only on
 * the item flagged as selected. The adapter never changes the selection itself; a tap only reports
 * the row's position to the OnItemClickListener. The caller must pass a new list through setItems
 * for the check to move.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solidvpn.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.listener.OnItemClickListener;
import app.locale.LanguageItem;

/**
 * Rows of languages: the name, and a check on the current one.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<LanguageItem> items;
    private OnItemClickListener listener;

    public LanguageAdapter(Context context, List<LanguageItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<LanguageItem> items) {
        // Copies the list, whereas the constructor keeps the caller's list object.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LanguageItem item = items.get(position);
        holder.textName.setText(item.getName());
        // INVISIBLE rather than GONE keeps the check's space, so names stay aligned whether or not
        // a row is checked.
        holder.imageCheck.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView textName;
        final ImageView imageCheck;

        Holder(View view) {
            super(view);
            textName = view.findViewById(R.id.textName);
            imageCheck = view.findViewById(R.id.imageCheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holder is an inner class, so it reads the listener set at click time; the
                    // position is NO_POSITION (-1) while the row has none.
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
