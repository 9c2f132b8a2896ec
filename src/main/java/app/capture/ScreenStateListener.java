package app.capture;

/** Told when the capture changes; 0 means it has stopped. */
public interface ScreenStateListener {
    void onCaptureStateChanged(int state);
}
