// Stand-in for audiowave's OnProgressListener (rm.com.audiowave, not served by any registry):
// told when AudioWaveView's progress (0-100) changes and when the user starts and stops dragging it.
package rm.com.audiowave;

public interface OnProgressListener {
    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean byUser);
}
