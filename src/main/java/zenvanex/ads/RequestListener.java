/*
 * Receives the outcome of one request: either the value it fetched or a message describing its
 * error.
 */
package zenvanex.ads;

// The answer to a request: the value fetched, or the error
public interface RequestListener {
    void onError(String error);

    void onSuccess(String value);
}
