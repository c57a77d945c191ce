/*
 * Shows download and upload speed, each with its unit. A TrafficSpeed event sets the four text
 * views from the event's formatted text and unit. A StateInfo event with any state other than
 * CONNECTED passes a TrafficSpeed of 0 and 0 through the same handler, so the display resets to
 * zero whenever the tunnel is not up.
 */
package app.ui;

import android.app.Activity;
import android.widget.TextView;

import com.solidvpn.app.R;

import app.model.VpnState;
import app.state.StateInfo;
import app.state.TrafficSpeed;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SpeedScreen extends BaseScreen
{
    TextView downSpeedText;
    TextView downUnitText;
    TextView upSpeedText;
    TextView upUnitText;

    public SpeedScreen(Activity activity)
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
        downSpeedText = findView(R.id.textDownSpeed);
        downUnitText = findView(R.id.textDownUnit);
        upSpeedText = findView(R.id.textUpSpeed);
        upUnitText = findView(R.id.textUpUnit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateInfo event)
    {
        if (event.hasState() == false)
        {
            return;
        }

        if (event.getState() != VpnState.CONNECTED)
        {
            // Calling the handler directly resets only this screen. Other TrafficSpeed subscribers
            // are not notified.
            onMessageEvent(new TrafficSpeed(0,0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TrafficSpeed event)
    {
        downSpeedText.setText(event.getDownSpeedText());
        downUnitText.setText(event.getDownSpeedUnit());
        upSpeedText.setText(event.getUpSpeedText());
        upUnitText.setText(event.getUpSpeedUnit());
    }
}
