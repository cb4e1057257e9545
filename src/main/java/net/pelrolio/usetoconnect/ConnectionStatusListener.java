/*
 * Callbacks that report when a request starts, finishes, fails or makes progress.
 */
package net.pelrolio.usetoconnect;

public interface ConnectionStatusListener {
    public void onError(String result);
    public void onStart(String result);
    public void onStop(String result);
    public void onProgressUpdate(int position);
}
