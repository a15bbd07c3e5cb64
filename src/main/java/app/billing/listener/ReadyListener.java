/*
 * Lets a caller learn through onReady that billing is ready.
 */
package app.billing.listener;

public interface ReadyListener {

    /** 就绪回调 */
    void onReady();
}
