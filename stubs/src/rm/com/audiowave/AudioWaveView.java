// Stand-in for audiowave's AudioWaveView (rm.com.audiowave, not served by any registry): draws a
// row of bars sampled from raw bytes, the played part (progress 0-100) in the wave colour and the
// rest faded; dragging on it moves the progress.
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * setRawData samples the bytes on a background thread into one bar per chunk of the view's width
 * and then, on the main thread, shows them and calls the OnSamplingListener. setScaledData shows
 * the given values at once. "progress" is a float property, so ObjectAnimator can animate it.
 */
public class AudioWaveView extends View {
    private static final int DEFAULT_CHUNKS = 100;
    private static final int MAX_SCALED = 512;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Paint mPlayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mChunkWidth;
    private final float mChunkSpacing;
    private final float mMinChunkHeight;

    private byte[] mScaledData = new byte[0];
    private float mProgress = 0f;
    private int mWaveColor = Color.DKGRAY;
    private boolean mTracking = false;
    private int mSamplingGeneration = 0;
    private OnProgressListener mOnProgressListener;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Chunk sizes, spacing and colour are fixed here, and no layout attributes are read,
        // unlike the library, which takes waveColor, chunkWidth, chunkSpacing, minChunkHeight,
        // touchable and animateExpansion from its attributes. New data also shows at once here,
        // with no expansion animation.
        float density = context.getResources().getDisplayMetrics().density;
        mChunkWidth = 2 * density;
        mChunkSpacing = 1 * density;
        mMinChunkHeight = 2 * density;
        applyColor();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Clamped to 0-100; the listener hears every change, with byUser true while a drag is on.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressChanged(mProgress, mTracking);
        }
        invalidate();
    }

    public void setWaveColor(int color) {
        mWaveColor = color;
        applyColor();
        invalidate();
    }

    /**
     * Shows the values as bar heights (by magnitude), without sampling.
     */
    public void setScaledData(byte[] data) {
        mSamplingGeneration++;
        byte[] values = data == null ? new byte[0] : data;
        mScaledData = values.length > MAX_SCALED ? downSample(values, MAX_SCALED) : values.clone();
        invalidate();
    }

    public void setRawData(byte[] raw) {
        setRawData(raw, null);
    }

    public void setRawData(final byte[] raw, final OnSamplingListener listener) {
        final int generation = ++mSamplingGeneration;
        final int chunks = chunkCount();
        Thread sampler = new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] sampled = downSample(raw == null ? new byte[0] : raw, chunks);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // a later setRawData or setScaledData wins over this one
                        if (generation == mSamplingGeneration) {
                            mScaledData = sampled;
                            invalidate();
                        }
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }, "AudioWaveView-sampler");
        sampler.setDaemon(true);
        sampler.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mOnProgressListener != null) {
                    mOnProgressListener.onStartTracking(mProgress);
                }
                setProgress(progressAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setProgress(progressAt(event.getX()));
                    performClick();
                }
                mTracking = false;
                if (mOnProgressListener != null) {
                    mOnProgressListener.onStopTracking(mProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int bars = Math.max(1, (int) (width / (mChunkWidth + mChunkSpacing)));
        int max = 1;
        for (byte value : mScaledData) {
            max = Math.max(max, magnitude(value));
        }
        float centre = top + height / 2f;
        for (int i = 0; i < bars; i++) {
            int value = 0;
            if (mScaledData.length > 0) {
                value = magnitude(mScaledData[(int) ((long) i * mScaledData.length / bars)]);
            }
            float barHeight = Math.max(mMinChunkHeight, height * value / max);
            float x = left + i * (mChunkWidth + mChunkSpacing) + mChunkSpacing / 2f;
            boolean played = (i + 0.5f) * 100f / bars <= mProgress;
            canvas.drawRect(x, centre - barHeight / 2f, x + mChunkWidth, centre + barHeight / 2f,
                    played ? mPlayedPaint : mPendingPaint);
        }
    }

    private void applyColor() {
        mPlayedPaint.setColor(mWaveColor);
        mPendingPaint.setColor(mWaveColor);
        mPendingPaint.setAlpha(Color.alpha(mWaveColor) * 4 / 10);
    }

    private int chunkCount() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int fit = (int) (width / (mChunkWidth + mChunkSpacing));
        return fit > 0 ? fit : DEFAULT_CHUNKS;
    }

    private float progressAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return mProgress;
        }
        return (x - getPaddingLeft()) * 100f / width;
    }

    private static int magnitude(byte value) {
        return Math.min(Byte.MAX_VALUE, Math.abs(value));
    }

    /**
     * Each of the target values is the mean magnitude of its share of the data; data shorter
     * than the target is copied as it is.
     */
    private static byte[] downSample(byte[] data, int targetSize) {
        if (data.length <= targetSize) {
            return data.clone();
        }
        byte[] result = new byte[targetSize];
        for (int i = 0; i < targetSize; i++) {
            int from = (int) ((long) i * data.length / targetSize);
            int to = (int) ((long) (i + 1) * data.length / targetSize);
            long sum = 0;
            for (int j = from; j < to; j++) {
                sum += magnitude(data[j]);
            }
            result[i] = (byte) (to > from ? sum / (to - from) : 0);
        }
        return result;
    }
}
