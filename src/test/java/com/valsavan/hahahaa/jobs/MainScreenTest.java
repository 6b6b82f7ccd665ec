/*
 * Opens the main screen and checks that its four pages, the bottom bar and the toolbar title stay
 * in step when a tab is clicked or back is pressed. TestsBSupport supplies the main page fragment,
 * its ViewPager and each page. Page 0 and page 1 are both AudioAndGifMainPageFragment. The chosen
 * media type is saved in preferences as "audio" or "gif", following the page.
 */
package com.valsavan.hahahaa.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.ProfileActivity;
import com.valsavan.hahahaa.activity.fragment.AudioAndGifMainPageFragment;
import com.valsavan.hahahaa.activity.fragment.FavouriteFragment;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the main screen's four tabs, the bottom bar, the titles and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Only the server is started here; openMainScreen does its own setup of the user and the
        // launch.
        AppTestSupport.startServer();
    }

    @Test
    public void tabsFollowTheBottomBarAndBackReturnsToTheFirstTab() throws Exception {
        AudioListActivity activity = JobsSupport.openMainScreen();
        // The tab buttons and the title belong to the main page fragment's view, not to the
        // activity's own layout.
        View root = TestsBSupport.mainPage(activity).getView();
        ViewPager pager = TestsBSupport.pager(activity);
        TextView title = root.findViewById(R.id.toolbar_title_tab);

        // The pager opens on the audio page, and the title is the app name.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(TestsBSupport.page(activity, 0) instanceof AudioAndGifMainPageFragment);
        assertTrue(TestsBSupport.page(activity, 1) instanceof AudioAndGifMainPageFragment);
        assertTrue(TestsBSupport.page(activity, 2) instanceof FavouriteFragment);
        assertTrue(TestsBSupport.page(activity, 3) instanceof ProfileActivity);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());

        root.findViewById(R.id.tab_favorites).performClick();
        // Clicks post work to the main looper; idling runs it before the pager and the title are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.favourites), title.getText().toString());

        root.findViewById(R.id.tab_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.profile), title.getText().toString());

        root.findViewById(R.id.tab_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gif tab is page 1, so the title goes back to the app name.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // Choosing the gif page also stores "gif" as the selected media type in the app's
        // preferences.
        assertEquals("gif", PrefsUtils.getSelectedMediaType(PrefsUtils.getPreferences(activity)));

        // Back from another tab returns to the audio tab, and the bottom bar follows the pager.
        activity.onBackPressed();
        // Back does not finish the activity here; it moves the pager to page 0, and the idle lets
        // the bar's selection state follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.tab_audio).isSelected());
        assertFalse(root.findViewById(R.id.tab_gif).isSelected());
        // Returning to page 0 switches the stored media type back to "audio".
        assertEquals("audio", PrefsUtils.getSelectedMediaType(PrefsUtils.getPreferences(activity)));
        assertFalse(activity.isFinishing());

        // Back on the audio tab leaves the app.
        activity.onBackPressed();
        // A second back, now on page 0, is passed on to the activity's normal back behaviour and
        // finishes it.
        assertTrue(activity.isFinishing());
    }
}
