/*
 * Callback that receives an integer function code, an animation key and arbitrary data.
 */
package com.tordetix.core.animate;

public interface IAnimateCallback {
    void callback(int callFunc, int animateKey, Object data);
}
