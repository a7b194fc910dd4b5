package com.hg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hg.englishcorner.MainActivityUsingTab;
import com.hg.englishcorner.R;
import com.hg.englishcorner.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start (README): runs the app from its launcher activity on the stand-ins' sample data and
 * prints what the main screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startHost();
		final StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// A one-element array lets the anonymous Callable hand the started intent back, because
		// the local it captures must be final.
		final Intent[] next = new Intent[1];
		AppTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The start screen stays up for up to 2 s, so the clock is moved on while waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next[0] = shadowOf(startUp).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The main screen is built with the intent the start screen launched, so it gets the same
		// extras it would get on a device.
		MainActivityUsingTab main = Robolectric.buildActivity(MainActivityUsingTab.class, next[0]).setup().get();
		final ListAdapter adapter = ((com.hg.control.pulltorefresh.PullToRefreshListView) main.findViewById(R.id.ec_find_refresh_list)).getRefreshableView().getAdapter();
		AppTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills after setup returns, so the rows are awaited; reading at once
				// would print the title only.
				return adapter.getCount() > 0;
			}
		});
		System.out.println("Title: " + main.getToolBar().getTitle());
		for (int i = 0; i < adapter.getCount(); i++) {
			// With no convertView a fresh row is inflated for each index, so every row is read
			// without a layout pass.
			View row = adapter.getView(i, null, null);
			System.out.println(text(row, R.id.listitem_type) + "  " + text(row, R.id.listitem_content)
					+ "  likes " + text(row, R.id.listitem_favor_count) + ", comments " + text(row, R.id.listitem_comment_count)
					+ ", " + text(row, R.id.listitem_time_update));
		}
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}
}
