/*
 * Watches accessibility events and starts FloatingIconService when a window of the WhatsApp
 * package comes to the front while the sticky preference is on. It keeps no state and does nothing
 * on interrupt.
 */
package com.valsavan.hahahaa.customui;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.valsavan.hahahaa.utility.PrefsUtils;

/**
 * The "WhatsApp detect" accessibility service the sticky switch asks for: while sticky is on, it
 * starts the floating icon when WhatsApp comes to the front.
 */
public class WhatsAppDetectService extends AccessibilityService {

    static final String WHATSAPP_PACKAGE = "com.whatsapp";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes are checked, and the preference is read on every event, so
        // turning sticky off takes effect at once without restarting the service.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null
                && WHATSAPP_PACKAGE.contentEquals(event.getPackageName())
                && PrefsUtils.isStickyEnabled(PrefsUtils.getPreferences(this))) {
            // Fires on every matching event, so each return to that app starts the service again.
            startService(new Intent(this, FloatingIconService.class));
        }
    }

    @Override
    public void onInterrupt() {
    }
}
