/*
 * Drives the floating chat head's gestures by reading and writing fields and views of the owning
 * FloatingIconService. A press records start positions in the service and posts a 600 ms
 * long-press callback, and moves then drag the head by the finger's offset. Once that callback has
 * fired, moving into a zone at the bottom center magnifies the remove icon and pins the head onto
 * it. Release hides the remove view. It then stops the service when in that zone, or otherwise
 * treats a short, still press as a tap that opens the splash screen and snaps the head to the
 * nearer side edge.
 */
package com.valsavan.hahahaa.customui;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Touch handling of the floating chat head: dragging, tap to open and drag onto the remove icon
 */
class ChatHeadTouchListener implements View.OnTouchListener {
	
	/**
	 * Owner of the overlay views, the window manager, the screen size and the drag start values
	 * this listener updates.
	 */
	final FloatingIconService service;
	
	/**
	 * downTime times a tap; isLongPress is set by the delayed callback and enables the remove
	 * zone; isInRemoveZone decides on release whether the service stops.
	 */
	long downTime=0,upTime=0;
	boolean isLongPress=false,isInRemoveZone=false;
	/**
	 * Remove icon size captured on each press, used to size the drop zone and to restore the icon
	 * after it was magnified.
	 */
	int originalWidth=0,originalHeight=0;
	/**
	 * Bound to the looper of the thread that constructs this listener, so the long-press callback
	 * runs on that thread.
	 */
	Handler handler = new Handler();
	Runnable longPressRunnable;
	
	ChatHeadTouchListener(FloatingIconService service) 
	{
		this.service = service;
		longPressRunnable = new LongPressRunnable(this);

	}
	
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Window position of the chat head; x and y are pixel offsets from the top
                    // left because of the LEFT|TOP gravity set when it was added.
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.chatHead.getLayoutParams();

                    // Raw coordinates are screen based, so they stay comparable with the window
                    // offsets while the window itself moves under the finger.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            downTime = System.currentTimeMillis();
                            // Fires LongPressRunnable only if ACTION_UP has not removed it within
                            // 600 ms.
                            handler.postDelayed(longPressRunnable, 600);
                            originalWidth=service.removeImg.getLayoutParams().width;
                            originalHeight=service.removeImg.getLayoutParams().height;
                            service.initialTouchX = x;
                            service.initialTouchY = y;
                            service.initialX = params.x;
                            service.initialY = params.y;
                            break;
                        }
                    case MotionEvent.ACTION_MOVE:
                        {
                            // Keeps the grab point under the finger: window at x 0, press at 50,
                            // finger now at 250 gives newX 200.
                            int newX = service.initialX + (x - service.initialTouchX);
                            int newY = service.initialY + (y - service.initialTouchY);

                            if (isLongPress){
                                // Drop zone example: screen 1080x1920 and remove icon 100x100 give
                                // x from 390 to 690 and y of 1770 or more.
                                if(x>=((service.screenSize.x/2)-(int)(1.5*originalWidth)) && x<=((service.screenSize.x/2)+(int)(1.5*originalWidth)) && y>=(service.screenSize.y-(int)(1.5*originalHeight)))
                                {
                                    isInRemoveZone =true;

                                    // Same example with a 50 px bottom margin puts the magnified
                                    // remove view at x 465, y 1720.
                                    int chatHeadNewX=(int) ((service.screenSize.x-(1.5*originalHeight))/2.0);

                                    int chatHeadNewY=(int) (service.screenSize.y-((1.5*originalWidth)+service.getBottomMarginPx()));


                                    //Magnify Remove icon
                                    if(service.removeImg.getLayoutParams().height==originalHeight)
                                    {
                                        // Reached only while the icon still has its original
                                        // height, so repeated moves inside the zone resize and
                                        // reposition the remove view once.
                                        service.removeImg.getLayoutParams().height=(int) (originalHeight*1.5);
                                        service.removeImg.getLayoutParams().width=(int) (originalWidth*1.5);
                                        WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) service.removeView.getLayoutParams();
                                        params1.x=chatHeadNewX;
                                        params1.y=chatHeadNewY;
                                        service.windowManager.updateViewLayout(service.removeView, params1);
                                    }


                                    // Centers the chat head over the remove view by adding half
                                    // the size difference of the two views.
                                    params.x=chatHeadNewX+Math.abs( service.removeView.getWidth()-service.chatHead.getWidth())/2;
                                    params.y=chatHeadNewY+Math.abs( service.removeView.getHeight()-service.chatHead.getHeight())/2;
                                    service.windowManager.updateViewLayout(service.chatHead, params);
                                    // Returns before the generic drag update below, so the head
                                    // stays pinned while the finger remains in the zone.
                                    return true;
                                }
                                else
                                {
                                    // Outside the zone the icon size is restored and the remove
                                    // view re-centered on every move, with the same math as
                                    // centerRemoveView.
                                    isInRemoveZone =false;
                                        //Revert back the removeIcon's size if inflated
                                        service.removeImg.getLayoutParams().height = originalHeight;
                                        service.removeImg.getLayoutParams().width = originalWidth;
                                        WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) service.removeView.getLayoutParams();
                                        int xPos =  (service.screenSize.x - service.removeView.getWidth()) / 2;
                                        int yPos = service.screenSize.y - (service.removeView.getHeight() + service.getBottomMarginPx());
                                        params1.x=xPos;
                                        params1.y=yPos;
                                        service.windowManager.updateViewLayout(service.removeView, params1);
                                }
                            }
                            // Reached when no long press has fired yet or the finger is outside
                            // the drop zone.
                            params.x = newX;
                            params.y = newY;
                            service.windowManager.updateViewLayout(service.chatHead, params);
                            break;
                        }
                    case MotionEvent.ACTION_UP:
                        {
                            // Resets for the next gesture and cancels a long-press callback that
                            // has not fired yet.
                            isLongPress=false;
                            service.removeView.setVisibility(View.GONE);
                            service.removeImg.getLayoutParams().height = originalHeight;
                            service.removeImg.getLayoutParams().width = originalWidth;
                            handler.removeCallbacks(longPressRunnable);
                            // Stopping the service runs its onDestroy, which takes both overlay
                            // windows off the screen.
                            if (isInRemoveZone ) {
                                    //Stop Floating Icon Service
                                    service.stopService(new Intent(service, FloatingIconService.class));
                                    isInRemoveZone=false;
                            }
                            else {
                                int xDiff = x - service.initialTouchX;
                                int yDiff = y - service.initialTouchY;

                                // A tap needs under 5 px of movement on both axes and under 300
                                // ms; a tap still falls through to the edge snap below.
                                if (Math.abs(xDiff) < 5 && Math.abs(yDiff) < 5 ) {
                                        upTime=System.currentTimeMillis();
                                        long clickDuration = upTime - downTime;
                                        if(clickDuration < 300) {
                                            service.openSplashActivity();
                                        }
                                }

                                //Don't Let the chatHead move outside the screen vertically
                                int newY = service.initialY + yDiff;
                                // Clamp example: screen height 1920, margin 69, head 150 high
                                // turns newY 1800 into 1701; a negative newY becomes 0.
                                int bottomMargin=service.getBottomMarginPx();
                                if(newY<0)
                                    newY=0;
                                else if((newY+bottomMargin+service.chatHead.getHeight())>service.screenSize.y)
                                    newY=service.screenSize.y-(bottomMargin+service.chatHead.getHeight());
                                // Only assigned here; it reaches the screen when the snap
                                // animation calls updateViewLayout with the chat head's params on
                                // each tick.
                                params.y=newY;
                                isInRemoveZone =false;
                                // The side is chosen from the finger's raw x, not from the
                                // window's x.
                                service.snapToEdge(x);
                            }
                            break;
                        }
                }
                // Consumes every event so the chat head receives the whole gesture.
                return true;
            }
}
