/*
 * push takes an opened notification's payload; receive returns a string.
 */
package com.cyrotix.jpush;

public interface JpushReceiverListener {

    void push(String msg);

    String receive();
}
