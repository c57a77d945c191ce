/*
 * Shows the selected server's country name and flag and turns actions on the country row into
 * events. A click posts an ActionInfo of type SERVER, and a long click shows the saved server's
 * latency as a toast. Each ServerDetails event, handled on the main thread, sets the name and
 * loads the flag URL with Glide.
 */
package app.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solidvpn.app.R;

import app.locale.LanguageManager;
import app.model.ActionType;
import app.prefs.ServerSelector;
import app.state.ActionInfo;
import app.state.ServerDetails;
import app.util.ToastUtil;

import app.model.ServerInfo;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CountryScreen extends BaseScreen
{
    ImageView countryFlag;
    TextView countryText;

    public CountryScreen(Activity activity)
    {
        super(activity);
    }

    @Override
    protected boolean needsEventBus()
    {
        return true;
    }

    @Override
    protected void initViews()
    {
        ImageView imageView = findView(R.id.imageCountryArrow);
        // Language indices 0 and 1 get the forward arrow, and all higher indices get the back
        // arrow.
        imageView.setImageResource(LanguageManager.getLanguageIndex() < 2 ? R.drawable.ic_forward : R.drawable.ic_back);

        findView(R.id.layoutCountry).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post(new ActionInfo(ActionType.SERVER));
            }
        });

        findView(R.id.layoutCountry).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ServerInfo server = ServerSelector.getSavedServer();

                // With no saved server nothing is shown, but returning true still consumes the
                // long press, so no click follows it.
                if (server != null)
                {
                    String message = "Latency: " + server.getLatency() + " (ms)";
                    ToastUtil.showToast(activity, message);
                }

                return true;
            }
        });

        countryFlag = findView(R.id.imageFlag);
        countryText = findView(R.id.textCountry);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerDetails event)
    {
        countryText.setText(event.getCountryName());

        // Glide loads the image off the main thread and ties the request to the activity's
        // lifecycle.
        Glide.with(activity)
            .load(Uri.parse(event.getFlagUrl()))
            .into(countryFlag);
    }
}
