/*
 * Single-method callback that receives one int value.
 */
package com.taltarex.yoidz.rings.media;

public interface IntValueCallback {

    void accept(int param);
}
