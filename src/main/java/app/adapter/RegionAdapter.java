package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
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
import app.locale.LocalizedStrings;
import app.model.ServerInfo;
import app.prefs.AppPrefs;

/**
 * Rows of stored regions (country codes): flag and name; the chosen region's row is shown selected.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<String> items;
    private OnItemClickListener listener;

    public RegionAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public String getItem(int position) {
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
        String region = items.get(position);
        Glide.with(holder.imageFlag).load(Uri.parse(ServerInfo.parser.fromString(region)))
                .into(holder.imageFlag);
        holder.textCountry.setText(LocalizedStrings.lookup(region));
        holder.itemView.setSelected(TextUtils.equals(region, AppPrefs.getSavedString()));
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
