/*
 * Tests three things: the floating chat head overlay service, the accessibility service that
 * starts it when com.whatsapp comes to the front, and the once-a-day prompt that asks the user to
 * turn that detection on. Overlay windows are read from Robolectric's shadow window manager.
 * Touches are synthetic MotionEvents at screen coordinates. idle advances the main looper so
 * delayed work can run, such as the long press and the move to a screen edge. setUp grants the
 * draw-over-apps permission and stores the display size, and the drop points and expected edge
 * positions are all worked out from that size.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.AppTestSupport.launch;
import static com.valsavan.hahahaa.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.valsavan.hahahaa.AppTestSupport;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.AudioListActivity;
import com.valsavan.hahahaa.activity.SplashActivity;
import com.valsavan.hahahaa.customui.FloatingIconService;
import com.valsavan.hahahaa.customui.WhatsAppDetectService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/** Job 24: the sticky chat head, the WhatsApp detection that starts it, and its daily prompt. */
@RunWith(RobolectricTestRunner.class)
public class StickyChatHeadTest {

    private Application app;
    private SharedPreferences prefs;
    private WindowManager windowManager;
    /**
     * setUp fills this from the default display, and the landscape test fills it again after
     * rotating.
     */
    private final Point screen = new Point();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        app = JobsSupport.app();
        prefs = PrefsUtils.getPreferences(app);
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screen);
        // Granting the permission lets the service add its windows; NoOverlayService is the one
        // case where adding is refused.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void iconOpensTheAppAndIsDismissedOnTheRemoveTarget() throws Exception {
        // startCommand(0, 1) delivers the first start command, with start id 1.
        ServiceController<FloatingIconService> controller = Robolectric.buildService(FloatingIconService.class).create().startCommand(0, 1);
        View chatHead = overlay(R.id.chathead_img);
        View removeTarget = overlay(R.id.remove_img);
        assertEquals(View.VISIBLE, chatHead.getVisibility());
        assertEquals(View.GONE, removeTarget.getVisibility());
        // A second start command must not add more windows: the chat head and the remove target
        // stay the only two.
        controller.startCommand(0, 2);
        assertEquals(2, overlays().size());

        // a tap opens the app
        touch(chatHead, MotionEvent.ACTION_DOWN, 10, 360);
        touch(chatHead, MotionEvent.ACTION_UP, 11, 361);
        // The activity is started with FLAG_ACTIVITY_NEW_TASK because Android requires that flag
        // when an activity is started from a service context.
        Intent splash = nextStarted(SplashActivity.class);
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a long press shows the remove target; dropping the icon on it stops the service
        touch(chatHead, MotionEvent.ACTION_DOWN, 10, 360);
        // After holding for 700 ms the remove target must be showing; the next assertion checks
        // this.
        idle(700);
        assertEquals(View.VISIBLE, removeTarget.getVisibility());
        // The drop point is the horizontal centre, 5 px above the bottom edge. On a 1080×1920
        // screen that is (540, 1915).
        touch(chatHead, MotionEvent.ACTION_MOVE, screen.x / 2, screen.y - 5);
        touch(chatHead, MotionEvent.ACTION_UP, screen.x / 2, screen.y - 5);
        assertEquals(View.GONE, removeTarget.getVisibility());
        // The service stops itself, and the drop opens no activity.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatingIconService.class.getName(), stopped.getComponent().getClassName());
        assertNull(JobsSupport.nextIntent());

        controller.destroy();
        // Destroying the service removes both of its windows.
        assertTrue(overlays().isEmpty());
    }

    /** Without the draw-over-apps permission the overlays are refused; stopping then removes nothing. */
    @Test
    public void stoppingAfterTheOverlaysWereRefusedDoesNotCrash() {
        // Here every addView throws, so creating and starting the service must survive with no
        // windows added.
        ServiceController<NoOverlayService> controller = Robolectric.buildService(NoOverlayService.class).create().startCommand(0, 1);
        assertTrue(overlays().isEmpty());
        controller.destroy();
    }

    /** The service where the window manager refuses overlay windows, as a device does without the permission. */
    public static class NoOverlayService extends FloatingIconService {
        /**
         * For WINDOW_SERVICE this returns a dynamic proxy around the real window manager. The
         * proxy passes every call through except addView, which throws BadTokenException. Any
         * other service name returns the real service unchanged.
         */
        @Override
        public Object getSystemService(String name) {
            final Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("addView")) {
                            throw new WindowManager.BadTokenException("permission denied for window type 2038");
                        }
                        return method.invoke(service, args);
                    });
        }
    }

    @Test
    public void iconDroppedAwayFromTheTargetStaysOnScreenAtAnEdge() throws Exception {
        Robolectric.buildService(FloatingIconService.class).create().startCommand(0, 1);
        View chatHead = overlay(R.id.chathead_img);

        // dragged past the bottom right, released after the remove target showed
        touch(chatHead, MotionEvent.ACTION_DOWN, 10, 360);
        idle(700);
        // The release point lies 200 px below the bottom edge and 5 px inside the right edge.
        touch(chatHead, MotionEvent.ACTION_MOVE, screen.x - 5, screen.y + 200);
        touch(chatHead, MotionEvent.ACTION_UP, screen.x - 5, screen.y + 200);
        // Advancing 600 ms lets the icon finish moving to its resting position before it is read.
        idle(600);

        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(JobsSupport.nextIntent());
        assertEquals(View.GONE, overlay(R.id.remove_img).getVisibility());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
        // The bottom margin is 25 dp converted to pixels and rounded up. At a density of 2.75 that
        // is 68.75, which becomes 69.
        int bottomMargin = (int) Math.ceil(app.getResources().getDisplayMetrics().density * 25);
        // The icon rests flush against the right edge and just above the bottom margin. With
        // screen.y 1920, an icon 150 px tall and a margin of 69, y is 1701.
        assertEquals(screen.x - chatHead.getWidth(), params.x);
        assertEquals(screen.y - (bottomMargin + chatHead.getHeight()), params.y);

        // dragged above the top, released on the left half
        touch(chatHead, MotionEvent.ACTION_DOWN, params.x + 5, params.y + 5);
        touch(chatHead, MotionEvent.ACTION_MOVE, 20, -200);
        touch(chatHead, MotionEvent.ACTION_UP, 20, -200);
        idle(600);
        params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
        // A release above the top on the left half puts the icon at the top-left corner, 0 and 0.
        assertEquals(0, params.x);
        assertEquals(0, params.y);
    }

    @Test
    public void turningToLandscapeKeepsTheIconAboveTheBottom() {
        FloatingIconService service = Robolectric.buildService(FloatingIconService.class).create().startCommand(0, 1).get();
        View chatHead = overlay(R.id.chathead_img);
        idle(100);

        // Rotating swaps the display size, so screen is read again before the expected values are
        // computed.
        RuntimeEnvironment.setQualifiers("+land");
        windowManager.getDefaultDisplay().getSize(screen);
        // The service is told about the configuration change directly.
        service.onConfigurationChanged(app.getResources().getConfiguration());
        idle(600);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
        int bottomMargin = (int) Math.ceil(app.getResources().getDisplayMetrics().density * 25);
        // Guard: 350 plus the icon height and the margin exceeds the landscape height, so the y
        // asserted next is a clamped value, not the icon's earlier position.
        assertTrue(350 + chatHead.getHeight() + bottomMargin > screen.y);
        assertEquals(screen.y - (bottomMargin + chatHead.getHeight()), params.y);
        assertEquals(0, params.x);
    }

    @Test
    public void whatsAppInFrontStartsTheChatHeadWhileStickyIsOn() {
        WhatsAppDetectService detector = Robolectric.buildService(WhatsAppDetectService.class).create().get();
        PrefsUtils.setStickyEnabled(prefs, true);

        // A window state change from com.whatsapp, while sticky is on, must start
        // FloatingIconService.
        detector.onAccessibilityEvent(windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingIconService.class.getName(), started.getComponent().getClassName());

        // Starting the service with the recorded intent must put the chat head on screen.
        Robolectric.buildService(FloatingIconService.class, started).create().startCommand(0, 1);
        assertNotNull(overlay(R.id.chathead_img));
    }

    @Test
    public void otherAppsOtherEventsOrStickyOffStartNothing() {
        WhatsAppDetectService detector = Robolectric.buildService(WhatsAppDetectService.class).create().get();
        PrefsUtils.setStickyEnabled(prefs, true);
        detector.onAccessibilityEvent(windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.chrome"));
        // A different package and a different event type must each start nothing.
        detector.onAccessibilityEvent(windowEvent(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.whatsapp"));
        assertNull(shadowOf(app).getNextStartedService());

        PrefsUtils.setStickyEnabled(prefs, false);
        // Even the matching event starts nothing while sticky is off.
        detector.onAccessibilityEvent(windowEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void splashAsksForWhatsAppDetectAtMostOnceADay() throws Exception {
        Intent first = JobsSupport.signInAsArun();
        // On the first start of the day, the intent that opens the list carries the sticky alert
        // flag set to true.
        assertTrue(first.getBooleanExtra(AppConstants.stickyAlertPermissionKey, false));

        AudioListActivity main = launch(AudioListActivity.class, first);
        // Showing the prompt stores today's date as the last sticky date, which is what later
        // starts on the same day are checked against.
        Dialog prompt = stickyPrompt();
        assertNotNull(prompt);
        assertEquals(DialogUtils.currentDateDashed(), PrefsUtils.getLastStickyDate(prefs));
        prompt.findViewById(R.id.tv_ok).performClick();
        // OK opens the accessibility settings so the user can turn on the detector.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, JobsSupport.nextIntent().getAction());

        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent second = nextStarted(AudioListActivity.class);
        // A second start on the same day leaves the extra off entirely.
        assertFalse(second.hasExtra(AppConstants.stickyAlertPermissionKey));

        // shown on an earlier day: asked again
        PrefsUtils.saveStickyDate(prefs, "2000-01-01");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent third = nextStarted(AudioListActivity.class);
        assertTrue(third.getBooleanExtra(AppConstants.stickyAlertPermissionKey, false));
    }

    @Test
    public void promptIsSkippedWhenDetectionIsOnAndItsCancelTurnsStickyOff() throws Exception {
        JobsSupport.seedArun();
        JobsSupport.logIn();
        // The extra is set by hand, so only the activity's own checks decide whether the prompt
        // shows.
        Intent asked = new Intent(app, AudioListActivity.class).putExtra(AppConstants.stickyAlertPermissionKey, true);

        // Listing the detector's flattened component name among the enabled accessibility services
        // makes the activity skip the prompt.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, WhatsAppDetectService.class).flattenToString());
        launch(AudioListActivity.class, asked);
        assertNull(stickyPrompt());

        // Emptying that setting turns detection off. Sticky is switched on first so that cancel
        // has something to turn off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        PrefsUtils.setStickyEnabled(prefs, true);
        launch(AudioListActivity.class, asked);
        Dialog prompt = stickyPrompt();
        prompt.findViewById(R.id.tv_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(PrefsUtils.isStickyEnabled(prefs));
    }

    /** The showing WhatsApp-detect prompt, or null. */
    private Dialog stickyPrompt() {
        // This scans every dialog shown so far, including ones already closed, and returns the
        // first that is still showing with this message. contentEquals compares the text as a
        // CharSequence.
        String text = app.getString(R.string.enable_whatsApp_detect);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_msg);
            if (dialog.isShowing() && message != null && text.contentEquals(message.getText())) {
                return dialog;
            }
        }
        return null;
    }

    private List<View> overlays() {
        // Returns the views currently added to the shadow window manager, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The overlay window holding the view of that id. */
    private View overlay(int id) {
        // Returns the top-level window view that contains the id, so the chat head and the remove
        // target are compared as whole windows. Returns null when no window has it.
        for (View view : overlays()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        // The event's x and y are also its raw coordinates because no offset is applied. The event
        // is recycled after dispatch, so the view must not keep it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AccessibilityEvent windowEvent(int type, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        return event;
    }
}
