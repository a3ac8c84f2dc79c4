/*
 * Hooks that AnimationChain calls when its animator set starts and ends.
 */
package com.raltaria;

public interface AnimationCallback {
    void onStart();
    void onEnd();
}
