/*
 * Callback interface with a single back-press method taking no arguments.
 */
package com.bravivio.mp3alleditor.listeners;

public interface RecorderInterface {


    void backpressmethod();
}
