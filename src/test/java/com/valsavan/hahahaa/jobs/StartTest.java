package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.activity.HomeActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void newUserIsLoggedInAndSentToRegistration() throws Exception {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        nextStarted(HomeActivity.class);
        String token = PrefsUtils.getAuthToken(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()));
        assertEquals("Bearer ", token.substring(0, 7));
    }
}
