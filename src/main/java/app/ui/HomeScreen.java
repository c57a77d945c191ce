/*
 * Drives the main connect screen from VPN state events. Each StateInfo event that carries a state
 * sets the connect button image, status icon and status text. CONNECTING starts a chain of Lottie
 * animations on the power button, DISCONNECTED plays the disconnect animation, and CONNECTED shows
 * the timer. In the chain, connect plays once, connecting loops until currentState becomes
 * CONNECTED, and connected plays once before the power button gives way to the timer. Each
 * hand-off happens in the previous animation's onAnimationRepeat. ConnectionTimer events update
 * the timer text, and tapping the connect button posts an ActionInfo of type CONNECT.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solidvpn.app.R;

import app.model.ActionType;
import app.model.VpnState;
import app.state.ActionInfo;
import app.state.ConnectionTimer;
import app.state.StateInfo;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import viewanimator.AnimationBuilder;
import viewanimator.ViewAnimator;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class HomeScreen extends BaseScreen
{
    ImageView connectButton;
    ImageView powerButton;
    TextView statusText;
    ImageView statusImage;
    /**
     * The four drawables are built once in initAnimations and reused on every connect attempt.
     * Only their listeners are replaced each time.
     */
    LottieDrawable connectAnim;
    LottieDrawable connectingAnim;
    LottieDrawable connectedAnim;
    LottieDrawable disconnectAnim;
    View timerLayout;
    TextView timerText;
    /**
     * Null until the first event that has a state. The CONNECTED branch uses this to tell an
     * already-up tunnel at startup apart from a connection that just finished.
     */
    VpnState currentState = null;

    public HomeScreen(Activity activity)
    {
        super(activity);
    }

    private void initAnimations()
    {
        // Array order matches the indexes 0 to 3 used below.
        int[] imageResource =
        {
            R.raw.connect,
            R.raw.connecting,
            R.raw.connected,
            R.raw.disconnected
        };

        connectAnim = new LottieDrawable();
        // fromRawResSync parses the animation on the calling thread, here the main thread during
        // initViews.
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromRawResSync(activity, imageResource[0]);
        connectAnim.setComposition(result.getValue());
        // A repeat count of 1 plays the animation twice. The listeners act on the first repeat
        // callback, which fires when the first pass ends, so in the chain the second pass is
        // cancelled before it is seen.
        connectAnim.setRepeatCount(1);

        connectingAnim = new LottieDrawable();
        result = LottieCompositionFactory.fromRawResSync(activity, imageResource[1]);
        connectingAnim.setComposition(result.getValue());
        // Looping without end fires onAnimationRepeat after every cycle, so the listener checks
        // currentState once per loop.
        connectingAnim.setRepeatCount(ValueAnimator.INFINITE);

        connectedAnim = new LottieDrawable();
        result = LottieCompositionFactory.fromRawResSync(activity, imageResource[2]);
        connectedAnim.setComposition(result.getValue());
        connectedAnim.setRepeatCount(1);

        disconnectAnim = new LottieDrawable();
        result = LottieCompositionFactory.fromRawResSync(activity, imageResource[3]);
        disconnectAnim.setComposition(result.getValue());
        disconnectAnim.setRepeatCount(1);
    }

    private void setStatusText(String text)
    {
        // When the text is already shown, the method returns before the slide, so repeated events
        // with the same state do not replay it.
        if (TextUtils.equals(text, statusText.getText().toString()))
        {
            return;
        }

        statusText.setText(text);

        AnimationBuilder animation = ViewAnimator.animate(statusText);
        animation.dp();
        // Because of dp(), the text slides up from 20 dp below its place to 0 over 200 ms.
        animation.translationY(20.0F, 0.0F);
        animation.interpolator(new DecelerateInterpolator());
        animation.duration(200L);
        animation.start();
    }

    /**
     * Does nothing if the view already has the requested visibility, so repeated events do not
     * restart it. Hiding sets GONE, so the view also gives up its layout space. distance is the
     * offset in dp, and callers pass 20, -10, 30 or 50.
     */
    private void animateVisibility(View view, boolean visible, boolean fast, int distance)
    {
        if (visible)
        {
            if (view.getVisibility() == View.VISIBLE)
            {
                return;
            }

            AnimationBuilder animation = ViewAnimator.animate(view);

            // For example, fast with a distance of -10 slides the view in from 10 dp left over 100
            // ms. Not fast with a distance of 50 slides it up from 50 dp below over 200 ms.
            if (fast)
            {
                animation.dp();
                animation.translationX(distance, 0.0F);
                animation.interpolator(new DecelerateInterpolator());
                animation.duration(100L);
            }
            else
            {
                animation.dp();
                animation.translationY(distance, 0.0F);
                animation.interpolator(new DecelerateInterpolator());
                animation.duration(200L);
            }

            animation.start();
            // The view is made visible right after the animation starts, so it appears at the
            // start offset.
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            if (view.getVisibility() != View.VISIBLE)
            {
                return;
            }

            AnimationBuilder animation = ViewAnimator.animate(view);

            if (fast)
            {
                animation.dp();
                animation.translationX(0.0F, distance);
                animation.interpolator(new DecelerateInterpolator());
                animation.duration(100L);
            }
            else
            {
                animation.dp();
                animation.translationX(0.0F, distance);
                animation.interpolator(new DecelerateInterpolator());
                animation.duration(200L);
            }

            animation.start();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean needsEventBus()
    {
        return true;
    }

    @Override
    protected void initViews()
    {
        connectButton = findView(R.id.buttonConnect);
        powerButton = findView(R.id.buttonPower);
        statusText = findView(R.id.textStatus);
        statusImage = findView(R.id.imageStatus);
        timerLayout = findView(R.id.layoutTimer);
        timerText = findView(R.id.textTimer);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(new ActionInfo(ActionType.CONNECT));
            }
        });

        // This is the image shown until the first state event sets the right one.
        connectButton.setImageResource(R.drawable.home_connected);
        initAnimations();
    }

    public void startConnectingAnimation()
    {
        // connectAnim is null only before initAnimations has run, and in that case the call does
        // nothing.
        if (connectAnim != null)
        {
            // Each call replaces the listeners of the call before.
            connectAnim.removeAllAnimatorListeners();
            // The connecting and connected listeners are also cleared, so a chain from an earlier
            // attempt cannot fire twice.
            connectingAnim.removeAllAnimatorListeners();
            connectedAnim.removeAllAnimatorListeners();
            connectAnim.addAnimatorListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                    // When connect's first pass ends, the power button switches to the looping
                    // connecting drawable.
                    if (connectingAnim != null)
                    {
                        powerButton.setImageDrawable(connectingAnim);
                        connectAnim.cancelAnimation();
                        connectingAnim.start();
                    }
                }
            });

            connectingAnim.addAnimatorListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                    // While the state is still CONNECTING, each loop simply repeats. When an event
                    // sets CONNECTED, the next loop end switches to the connected animation.
                    if (currentState == VpnState.CONNECTED && connectedAnim != null)
                    {
                        powerButton.setImageDrawable(connectedAnim);
                        connectingAnim.cancelAnimation();
                        connectedAnim.start();
                    }
                }
            });

            connectedAnim.addAnimatorListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                    // After connected has played once, the power button becomes INVISIBLE, so it
                    // keeps its layout space, and the timer slides up from 50 dp below.
                    if (currentState == VpnState.CONNECTED)
                    {
                        connectedAnim.cancelAnimation();

                        if (powerButton.getVisibility() == View.VISIBLE)
                        {
                            powerButton.setVisibility(View.INVISIBLE);
                        }

                        animateVisibility(timerLayout, true, false, 50);
                    }
                }
            });

            powerButton.setImageDrawable(connectAnim);
            connectAnim.start();
        }
    }

    public void showDisconnected()
    {
        // Cancelling the connect chain first keeps its repeat listeners from putting another
        // drawable on the power button.
        stopAnimations();

        disconnectAnim.removeAllAnimatorListeners();
        disconnectAnim.addAnimatorListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                // The disconnect animation plays one pass and stops at its first repeat point.
                disconnectAnim.cancelAnimation();
                disconnectAnim.stop();
            }
        });

        connectButton.setImageResource(R.drawable.home_connect);
        powerButton.setVisibility(View.VISIBLE);
        // INVISIBLE hides the timer but keeps its space, so the rest of the layout does not shift.
        timerLayout.setVisibility(View.INVISIBLE);
        statusText.setTextColor(activity.getResources().getColor(R.color.colorBlack4));
        powerButton.setImageDrawable(disconnectAnim);
        disconnectAnim.start();
    }

    public void stopAnimations()
    {
        // The null checks let this run before initAnimations.
        if (connectAnim != null) connectAnim.cancelAnimation();
        if (connectingAnim != null) connectingAnim.cancelAnimation();
        if (connectedAnim != null) connectedAnim.cancelAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateInfo event)
    {
        // Events without a state are ignored, so currentState and lastState change only on real
        // state changes.
        if (event.hasState() == false)
        {
            return;
        }

        // The previous state is kept so the CONNECTED branch can see whether this is the first
        // state received.
        VpnState lastState = currentState;
        currentState = event.getState();

        if (currentState == VpnState.CONNECTING)
        {
            connectButton.setImageResource(R.drawable.home_connect);

            if (powerButton.getVisibility() != View.VISIBLE)
            {
                powerButton.setVisibility(View.VISIBLE);
            }

            // The timer is hidden at once, with no animation.
            timerLayout.setVisibility(View.INVISIBLE);
            statusText.setTextColor(activity.getResources().getColor(R.color.colorBlack4));
            // The status icon slides 20 dp to the right over 100 ms and becomes GONE.
            animateVisibility(statusImage, false, true, 20);
            setStatusText(activity.getString(R.string.string_connecting));
            startConnectingAnimation();
        }
        else if (currentState == VpnState.DISCONNECTED)
        {
            connectButton.setImageResource(R.drawable.home_connect);
            statusImage.setImageResource(R.drawable.home_unlock);
            // The unlock icon slides in from 10 dp left.
            animateVisibility(statusImage, true, true, -10);
            setStatusText(activity.getString(R.string.string_disconnected));
            showDisconnected();
        }
        else if (currentState == VpnState.CONNECTED)
        {
            connectButton.setImageResource(R.drawable.home_connected);
            statusImage.setImageResource(R.drawable.home_lock);
            animateVisibility(statusImage, true, true, -10);
            setStatusText(activity.getString(R.string.string_connected));
            statusText.setTextColor(activity.getResources().getColor(R.color.colorAccent));

            // The timer is shown here only when CONNECTED is the first state seen. After a
            // CONNECTING event, the connected animation's listener shows it instead.
            if (lastState == null)
            {
                if (powerButton.getVisibility() == View.VISIBLE)
                {
                    powerButton.setVisibility(View.INVISIBLE);
                }

                animateVisibility(timerLayout, true, false, 30);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectionTimer event)
    {
        // The duration text is shown as formatDuration returns it.
        timerText.setText(event.formatDuration());
    }
}
