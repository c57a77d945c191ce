/*
 * Wires the settings button to post an ActionInfo of type SETTING. needsEventBus is false because
 * this class only posts and has no subscriber methods.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.solidvpn.app.R;

import app.model.ActionType;
import app.state.ActionInfo;

public class SettingScreen extends BaseScreen
{
    public SettingScreen(Activity activity)
    {
        super(activity);
    }

    @Override
    protected boolean needsEventBus()
    {
        return false;
    }

    @Override
    protected void initViews()
    {
        findView(R.id.buttonSetting).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post(new ActionInfo(ActionType.SETTING));
            }
        });
    }
}
