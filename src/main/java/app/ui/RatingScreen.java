/*
 * Shows a star rating prompt whose visibility depends on a remote setting and on VPN state.
 * initViews reads the rate setting, and a missing, inactive, empty or non-numeric value turns the
 * prompt off for this screen's lifetime. Tapping a star reads the star's tag as the rating and
 * animates the stars with a Rebound spring chain. The final spring then either marks the rating as
 * done and opens a link, or shows a thanks toast. While the prompt is enabled, StateInfo events
 * hide it when connected and show it in any other state.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solidvpn.app.R;

import java.util.List;

import app.config2.Setting;
import app.config2.SettingStore;
import app.format.LongFormatter;
import app.model.VpnState;
import app.prefs.AppPrefs;
import app.state.StateInfo;
import app.util.LinkOpener;
import app.util.ToastUtil;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class RatingScreen extends BaseScreen
{
    LinearLayout starContainer;
    LinearLayout rateLayout;
    ValueAnimator animator;
    // No initializer: initViews runs from the super constructor and may already have set it.
    boolean rateDisabled;

    public RatingScreen(Activity activity)
    {
        super(activity);
    }

    // Animates the stars up to the chosen rating, then reacts to the rating once the chain finishes.
    private void animateStars(final int rating)
    {
        // SpringChain.create takes main tension, main friction, attachment tension and attachment
        // friction, in that order.
        SpringChain springs = SpringChain.create(70, 8, 70, 8);

        // One spring is added per child in order, and each spring follows the one before it, so
        // the stars grow one after another.
        for (int i = 0; i < starContainer.getChildCount(); i++)
        {
            final ImageView star = (ImageView) starContainer.getChildAt(i);
            final int index = i;

            springs.addSpring(new SimpleSpringListener()
            {
                @Override
                public void onSpringUpdate(Spring spring)
                {
                    // Only stars below the rating scale and fill. For example, a rating of 3
                    // animates indexes 0, 1 and 2 and leaves the rest unchanged.
                    if (index < rating)
                    {
                        star.setScaleX((float) spring.getCurrentValue());
                    }
                }

                @Override
                public void onSpringAtRest(Spring spring)
                {
                    if (index < rating)
                    {
                        star.setImageResource(R.drawable.rating_star_fill);
                    }
                }
            });
        }

        // This spring is added after the star springs, so it is last in the chain and settles
        // after the wave has passed through the stars.
        springs.addSpring(new SimpleSpringListener()
        {
            @Override
            public void onSpringAtRest(Spring spring)
            {
                // Rating 5 marks the app rated and hides the prompt for good before opening the
                // link. Any other rating only shows a thank-you toast.
                if (rating == 5)
                {
                    AppPrefs.markShown();
                    rateDisabled = true;
                    rateLayout.setVisibility(View.GONE);
                    LinkOpener.open(activity, LongFormatter.format(-80098247667398L), LongFormatter.format(-80171262111430L));
                }
                else
                {
                    ToastUtil.showToast(activity, activity.getString(R.string.message_thanks_support));
                }
            }
        });

        List<Spring> springList = springs.getAllSprings();

        // Resetting every spring to 0 makes each tap start the stars from zero width.
        for (int i = 0; i < springList.size(); i++)
        {
            springList.get(i).setCurrentValue(0.0);
        }

        // Pulling the first spring toward 1 drags the rest of the chain after it.
        springs.setControlSpringIndex(0).getControlSpring().setEndValue(1.0);
    }

    @Override
    protected boolean needsEventBus()
    {
        return true;
    }

    @Override
    protected void initViews()
    {
        rateLayout = findView(R.id.layoutRate);

        int rateValue;

        try
        {
            Setting config = SettingStore.getRateConfig();

            if (config != null && config.isActive() && !TextUtils.isEmpty(config.getValue()))
            {
                // Any parsed value other than -1 leaves the prompt enabled. The number is not used
                // further here.
                rateValue = Integer.parseInt(config.getValue());
            }
            else
            {
                rateValue = -1;
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric value is treated like -1, so the prompt is turned off.
            e.printStackTrace();
            rateValue = -1;
        }

        // -1 means the rating prompt is turned off
        if (rateValue == -1)
        {
            rateLayout.setVisibility(View.GONE);
            rateDisabled = true;
        }

        starContainer = findView(R.id.layoutRateContainer);

        for (int i = 0; i < starContainer.getChildCount(); i++)
        {
            ((ImageView) starContainer.getChildAt(i)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ValueAnimator current = animator;

                    if (current != null)
                    {
                        current.cancel();
                    }

                    // Each star's tag must hold an integer string. For example, a tag of "4" fills
                    // stars 0 to 3 and then shows the thanks toast.
                    animateStars(Integer.valueOf(view.getTag().toString()));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateInfo event)
    {
        // Once the prompt is disabled, whether by the setting or after a rating of 5, state events
        // no longer change the layout.
        if (rateDisabled)
        {
            return;
        }

        if (event.hasState() == false)
        {
            return;
        }

        // Connected hides the prompt, and any other state shows it again.
        if (event.getState() == VpnState.CONNECTED)
        {
            findView(R.id.layoutRate).setVisibility(View.GONE);
        }
        else
        {
            findView(R.id.layoutRate).setVisibility(View.VISIBLE);
        }
    }
}
