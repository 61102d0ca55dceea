/*
 * Single callback that receives a request's response text; the POST helper passes null here on an
 * error status.
 */
package network;

public abstract interface CzAsyncHttpListener {
    public abstract void onComplete(String response);
}
