package com.cyvaren.mobile.sdk._internal.view;

/** Told when a shown message comes on screen and when it has gone. */
public interface IMessageListener {
    void onStart();

    void onStop();
}
