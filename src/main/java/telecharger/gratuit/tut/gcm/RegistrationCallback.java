/*
 * Receives a result string on success, or an error text on failure.
 */
package telecharger.gratuit.tut.gcm;

/**
 * The outcome of a GCM registration or of its report to the server.
 */
public interface RegistrationCallback {
    void onSuccess(String result);

    void onError(String errorMessage);
}
