// Stand-in for audiowave's OnSamplingListener (rm.com.audiowave, not served by any registry):
// called on the main thread once AudioWaveView.setRawData has sampled the bytes into bars.
package rm.com.audiowave;

public interface OnSamplingListener {
    void onComplete();
}
