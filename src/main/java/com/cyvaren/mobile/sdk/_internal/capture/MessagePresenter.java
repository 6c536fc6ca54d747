package com.cyvaren.mobile.sdk._internal.capture;

import android.view.View;

/** Announces a shown message to accessibility services (a no-op when none is on). */
public class MessagePresenter {
    public void present(View view, String text) {
        view.announceForAccessibility(text);
    }
}
