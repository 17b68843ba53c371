/*
 * Runs one fingerprint authentication through FingerprintManager and forwards its outcomes to a
 * FingerprintCallback. startListening begins only when hardware is present and a print is
 * enrolled. It creates a CancellationSignal that stopListening later cancels and clears. The four
 * overrides pass each outcome straight through, so callback must not be null.
 */
package app.device;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintCallback {
        void onHelp(CharSequence helpString);
        void onSuccess();
        void onFailed();
        void onError(int errorCode, CharSequence errString);
    }

    private final FingerprintManager fingerprintManager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(FingerprintManager manager, FingerprintCallback callback) {
        this.fingerprintManager = manager;
        this.callback = callback;
    }

    public void startListening() {
        if (!isFingerprintReady()) return;

        // A new signal is made on each start because a cancelled CancellationSignal stays
        // cancelled. Call stopListening before starting again, or the earlier signal is dropped
        // without being cancelled.
        cancellationSignal = new CancellationSignal();

        if (fingerprintManager != null) {
            // There is no crypto object, flags are 0 and the handler is null, so results arrive on
            // the main thread's looper.
            fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        }
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private boolean isFingerprintReady() {
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onError(errorCode,errString);
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onSuccess();
    }
}
