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
import app.model.ServerInfo;
import app.prefs.ServerSelector;

/**
 * Rows of servers: flag and country; the saved server's row is shown selected.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<ServerInfo> items;
    private OnItemClickListener listener;

    public ServerAdapter(Context context, List<ServerInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<ServerInfo> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public ServerInfo getItem(int position) {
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
        ServerInfo server = items.get(position);
        Glide.with(holder.imageFlag).load(Uri.parse(server.getName())).into(holder.imageFlag);
        holder.textCountry.setText(server.getCountry());
        holder.itemView.setSelected(server.isSameAs(ServerSelector.getSavedServer()));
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
                    if (listener != null) listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
