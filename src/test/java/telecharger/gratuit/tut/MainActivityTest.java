package telecharger.gratuit.tut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsWelcomeAndCountsVisit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_screen).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_view).getVisibility());
        assertEquals(1, activity.getSharedPreferences("Browser", Context.MODE_PRIVATE).getInt("cuantasVeces", 0));
    }
}
