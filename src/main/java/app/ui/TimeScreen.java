/*
 * Shows the get-more-time button only while connected and posts an ActionInfo of type
 * GET_MORE_TIME when it is tapped. StateInfo events without a state are ignored, so the button
 * keeps its last visibility.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.solidvpn.app.R;

import app.model.ActionType;
import app.model.VpnState;
import app.state.ActionInfo;
import app.state.StateInfo;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class TimeScreen extends BaseScreen
{
    public TimeScreen(Activity activity)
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
        findView(R.id.buttonGetMoreTime).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post(new ActionInfo(ActionType.GET_MORE_TIME));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateInfo event)
    {
        if (event.hasState() == false)
        {
            return;
        }

        if (event.getState() == VpnState.CONNECTED)
        {
            findView(R.id.buttonGetMoreTime).setVisibility(View.VISIBLE);
        }
        else
        {
            // In any state other than CONNECTED the button is GONE and gives up its layout space.
            findView(R.id.buttonGetMoreTime).setVisibility(View.GONE);
        }
    }
}
