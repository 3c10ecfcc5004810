// Starts the stand-in server on its fixed port and the app's launcher activity against it under
// Robolectric, as a user would open it, and prints the texts of the screen it shows:
//     mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(8089);
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			shadowOf(getMainLooper()).idle();
			// Five quick taps on the company screen reveal the server field; the user types the stand-in's URL.
			View root = screen.findViewById(R.id.domain_validation_fragment_root_view);
			for (int i = 0; i < 5; i++) {
				long now = SystemClock.uptimeMillis();
				root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			}
			((EditText) screen.findViewById(R.id.domain_validation_fragment_url_editText)).setText(server.url());
			shadowOf(getMainLooper()).idle();
			System.out.println("Stand-in server at " + server.url() + "; " + screen.getClass().getSimpleName() + " shows:");
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/** Prints the text of every shown text view (an empty field shows its hint in brackets). */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			if (t.getText().length() > 0)
				System.out.println("  " + t.getText());
			else if (view instanceof EditText && t.getHint() != null)
				System.out.println("  [" + t.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
