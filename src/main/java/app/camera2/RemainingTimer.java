/*
 * Countdown that, on each tick, shows the remaining whole seconds in two status texts and hides
 * the progress bar. At the end it hands off to CameraActivity.onCountdownFinished.
 */
package app.camera2;

import android.os.CountDownTimer;
import android.view.View;

import app.text.TextHelper;
import com.braveno.CameraActivity;

public class RemainingTimer extends CountDownTimer {

    public final CameraActivity activity;

    public RemainingTimer(CameraActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Both texts truncate: with 4500 ms left they show "seconds remaining: 4" and "4", because
        // long division and the int cast both drop the fraction.
        float remainingTime = millisUntilFinished / 1000F;
        activity.statusText.setText(TextHelper.createStringBuilderStr("seconds remaining: ").append(millisUntilFinished / 1000).toString());
        activity.statusText2.setText(TextHelper.createStringBuilderStr("").append((int) remainingTime).toString());
        activity.statusText2.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        CameraActivity.onCountdownFinished(activity);
    }
}
