// Stand-in for the vivo push SDK's result callback (com.vivo.push.IPushActionListener): told the
// state of a push action, 0 meaning success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
