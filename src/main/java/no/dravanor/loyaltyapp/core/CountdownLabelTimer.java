/*
 * Extends the platform CountDownTimer with one-second ticks, writing each tick's remaining time to
 * a TextView as minutes and zero-padded seconds.
 */
package no.dravanor.loyaltyapp.core;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Updates a label with the remaining time every second. Shows 0:00 when expired.
 */
public final class CountdownLabelTimer extends CountDownTimer {
	final TextView label;

	final OfferTimerHelper helper;

	public CountdownLabelTimer(OfferTimerHelper helper, long millisInFuture, TextView label) {
		super(millisInFuture, 1000l);
		this.helper = helper;
		this.label = label;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Example: 125000 ms gives floor(2.08) = 2 minutes and 125 - 120 = 5 seconds, shown as
		// 2:05; minutes are not capped, so 3700000 ms shows 61:40.
		int minutes = (int) Math.floor(millisUntilFinished / 60000.0);
		int seconds = (int) (millisUntilFinished / 1000) - (minutes * 60);
		this.label.setText(String.valueOf(minutes) + ":" + String.format("%02d", seconds));
	}

	@Override
	public void onFinish() {
		this.label.setText("0:00");
	}
}
