// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.listener;

/** State of the link to the server, on the main thread; override what is needed. */
public class SimpleConnectListener {

    /** 0 connecting, 1 connected, 2 error. */
    public void onStateChanged(int state) {
    }

    /** The link failed; info tells why. */
    public void onError(int type, String info) {
    }
}
