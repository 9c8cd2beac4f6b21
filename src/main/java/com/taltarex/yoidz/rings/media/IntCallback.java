/*
 * Single-method callback that receives one int value.
 */
package com.taltarex.yoidz.rings.media;

public interface IntCallback {

    void accept(int param);
}
