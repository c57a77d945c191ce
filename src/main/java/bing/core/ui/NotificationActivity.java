/*
 * Lists the entries stored in ListStore, with a remove action and an empty-state view. Removing an
 * entry deletes it from the store by position, reloads the whole list into the adapter and toggles
 * the empty view, so the store is the source of what is shown. Item taps do nothing.
 */
package bing.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solidvpn.app.R;

import app.adapter.NotificationAdapter;
import app.adapter.listener.OnItemClickListener;
import app.config2.ListEntry;
import app.config2.ListStore;
import app.ui.helper.ActivityHelper;
import app.locale.LanguageManager;
import app.ui.base.BaseActivity;
import app.util.CollectionUtils;

import java.util.List;

public class NotificationActivity extends BaseActivity {

    NotificationAdapter notificationAdapter;
    LinearLayout emptyView;
    protected RecyclerView recyclerView;

    // Setup all required views and listeners for this screen
    private void setupViews() {
        ImageView backButton = findViewById(R.id.buttonBack);
        int languageIndex = LanguageManager.getLanguageIndex();
        int backImageRes = languageIndex < 2 ? R.drawable.ic_back : R.drawable.ic_forward;
        backButton.setImageResource(backImageRes);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        // The initial items come straight from the store.
        notificationAdapter = new NotificationAdapter(this.context, ListStore.loadAll());
        notificationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        notificationAdapter.setOnRemoveListener(new NotificationAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                // The adapter position is used as the store index, so it matches only while the
                // adapter shows the store's order, which each reload keeps.
                ListStore.removeAt(position);
                List<ListEntry> updateList = ListStore.loadAll();
                notificationAdapter.setItems(updateList);

                // emptyView is assigned later in setupViews, but this listener runs only on a tap,
                // after setup has finished.
                if (CollectionUtils.isEmpty(updateList))
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(notificationAdapter);

        emptyView = findViewById(R.id.liEmpty);
        // The store is read again for this check, so the empty view reflects the stored entries at
        // creation time.
        if (CollectionUtils.isEmpty(ListStore.loadAll()))
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    // Open this activity using an Intent
    public static void openNotifications(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean usesLightStatusBar() {
        return true;
    }

    // Called when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setupViews();
        ActivityHelper.setup(this);
    }
}
