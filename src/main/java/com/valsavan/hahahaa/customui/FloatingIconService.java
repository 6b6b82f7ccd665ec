/*
 * Keeps two overlay windows on screen while the service runs: a draggable chat head and a remove
 * target that stays hidden until a long press. Start id 1 builds both views; later start commands
 * add nothing. ChatHeadTouchListener reads and updates the package-visible views, screen size and
 * drag start fields, then calls snapToEdge, which animates the head to the left or right edge with
 * a damped oscillation. Configuration changes refresh the screen size and push the head to an edge
 * or up from the bottom, and onDestroy removes both windows.
 */
package com.valsavan.hahahaa.customui;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SplashActivity;

public class FloatingIconService extends Service { 

	/**
	 * Shared with the touch listener and LongPressRunnable; assigned in addViews, so null until
	 * the first start command.
	 */
	WindowManager windowManager;
	RelativeLayout removeView,chatHead;
	/**
	 * Display size in pixels, refreshed in addViews and on configuration change; all edge and
	 * bottom math reads it.
	 */
	Point screenSize = new Point();
	private ImageView chatHeadImg;
	/**
	 * Window position and raw touch point at the last press, written by the touch listener and
	 * read back while dragging and on release.
	 */
	int initialX;
	int initialY;
	int initialTouchX;
	int initialTouchY;
	ImageView removeImg;

	/**
	 * Time counts 5 ms ticks: at 0 it returns initPos, and at the last tick, 100, it is about
	 * -0.0006 times initPos, so the motion settles near zero.
	 */
	private double dampedOscillation(long time,long initPos) {

		return initPos * Math.exp(-0.055 * time) * Math.cos(0.08 * time);
	}

	final void openSplashActivity()
	{
		Intent mainActivityIntent = new Intent(this, SplashActivity.class);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivityIntent);
	}

	
	/**
	 * 25 dp rounded up to whole pixels, e.g. density 2.75 gives 68.75, so 69.
	 */
	final int getBottomMarginPx(){
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) Math.ceil((density * 25));
	}
	
	/**
	 * Centers the remove view horizontally with its bottom one margin above the screen bottom,
	 * using the view's current measured size.
	 */
	final void centerRemoveView()
	{
		WindowManager.LayoutParams params1 = (WindowManager.LayoutParams) removeView.getLayoutParams();
		int xPos =  (screenSize.x - removeView.getWidth()) / 2;
		int yPos = screenSize.y - (removeView.getHeight() + getBottomMarginPx());
		params1.x=xPos;
		params1.y=yPos;
		windowManager.updateViewLayout(removeView, params1);
	}
	
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void addViews() {
		// Remove View
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		removeView = (RelativeLayout) inflater.inflate(R.layout.remove, null);
		WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// LEFT|TOP gravity makes x and y offsets from the top left, matching the raw touch
		// coordinates the listener uses.
		params1.gravity = Gravity.LEFT | Gravity.TOP;
		removeView.setVisibility(View.GONE);
		removeImg = (ImageView) removeView.findViewById(R.id.remove_img);
		windowManager.addView(removeView, params1);

		// Chat Head
		chatHead = (RelativeLayout) inflater.inflate(R.layout.floating_icon, null);
		chatHeadImg = (ImageView) chatHead.findViewById(R.id.chathead_img);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Fills the existing Point in place, so the listener keeps reading the same screenSize
			// object.
			windowManager.getDefaultDisplay().getSize(screenSize);
                        
		} else {
			int w = windowManager.getDefaultDisplay().getWidth();
			int h = windowManager.getDefaultDisplay().getHeight();
			screenSize.set(w, h);
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		// The chat head starts on the left edge, 350 px from the top.
		params.y = 350;
		windowManager.addView(chatHead, params);
		chatHead.setOnTouchListener(new ChatHeadTouchListener(this));
	}
	
	private void animateToLeftEdge(int startAt)
	{
		// Starts offscreen to the left by this distance and settles at x 0, e.g. width 1080 and
		// release at 300 begin at x -780.
		final int distanceToLeftEdge=screenSize.x-startAt;
		
		// 500 ms in 5 ms ticks; each tick turns the remaining time into an elapsed tick count from
		// 0 to 100.
		CountDownTimer coutDownTimer = new CountDownTimer(500, 5) {
			
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
				@Override
				public void onTick(long millisLeft) {
					
						try {
							long timeElapsed=(500-millisLeft)/5;
							params.x=0-(int)dampedOscillation(timeElapsed,distanceToLeftEdge);
							windowManager.updateViewLayout(chatHead, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}

				@Override
				public void onFinish() {
					try {
							// Pins the exact resting position, since the last tick can leave a
							// small residual offset.
							params.x=0;
							windowManager.updateViewLayout(chatHead, params);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
		};
		coutDownTimer.start();
	}
	
	private void animateToRightEdge(final int startAt)
	{
                // Starts right of the resting spot by startAt and settles at screen width minus
                // head width, e.g. width 1080, head 150, release at 800 begins at 1730 and rests
                // at 930.
                final int distanceToRightEdge=startAt;
		new CountDownTimer(500, 5) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
				@Override
				public void onTick(long millisLeft){
					long timeElapsed=(500-millisLeft)/5;
					params.x=(screenSize.x)+(int)dampedOscillation(timeElapsed,distanceToRightEdge)-chatHead.getWidth();
					windowManager.updateViewLayout(chatHead, params);
				}

				@Override
				public void onFinish() {
					params.x=screenSize.x-chatHead.getWidth();
					windowManager.updateViewLayout(chatHead, params);
				}
		}.start();
	}
	
	final void snapToEdge(int from)
	{
		// Ties go left: on a 1080 px screen, 540 slides left and 541 right.
		if(from<=screenSize.x/2) // Slide to the left
										      animateToLeftEdge(from);
		else animateToRightEdge(from);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change before the first start command finds no views to move.
		if(windowManager==null)
		return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			windowManager.getDefaultDisplay().getSize(screenSize);
		} else {
			int w = windowManager.getDefaultDisplay().getWidth();
			int h = windowManager.getDefaultDisplay().getHeight();
			screenSize.set(w, h);
		}
		
		if(chatHead==null || chatHead.getLayoutParams()==null)
		return;
		
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) chatHead.getLayoutParams();
		if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
                    //Behavior for Portrait
                    if((params.x)>screenSize.x)
                    {
                        // Passing the full width selects the right edge animation.
                        snapToEdge(screenSize.x);
                    }
		}
		else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
                    //Behavior for LandScape
                    if(params.x!=0 && params.x<screenSize.x){ // Move to the edge
                        // Any head not resting at x 0 is sent to the right edge.
                        snapToEdge(screenSize.x);
                    }
                    // Pulls the head up so its bottom sits one margin above the new screen bottom.
                    if( (params.y+chatHead.getHeight()+getBottomMarginPx())> screenSize.y) //Move up to the bottom
                    {
                        params.y=screenSize.y-(chatHead.getHeight()+getBottomMarginPx()); 
                        windowManager.updateViewLayout(chatHead, params);
                    }
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
                super.onDestroy();
                // Overlay views stay on screen after the service stops unless they are removed
                // here. A view whose addView failed has no parent and is not removed.
                if(chatHead != null && chatHead.getParent() != null) windowManager.removeView(chatHead);
                if(removeView != null && removeView.getParent() != null) windowManager.removeView(removeView);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
                // Only start id 1 builds the views; later starts return START_NOT_STICKY without
                // adding another pair.
                if(startId==1)
		{
                    try {
                            addViews();
                    } catch (Exception e) {
                            // A failure while adding the windows is only printed; the start still
                            // returns normally.
                            e.printStackTrace();
                    }
                    return super.onStartCommand(intent, flags, startId);
		}
		else
		{
                    return Service.START_NOT_STICKY;
		}

	}

}
