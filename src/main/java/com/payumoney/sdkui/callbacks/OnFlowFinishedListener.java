package com.payumoney.sdkui.callbacks;

/**
 * Listener that listens when the flow is finished
 */
public interface OnFlowFinishedListener {

    /**
     * Called when the flow finishes; no result is passed.
     */
    void onFlowFinished();

}
