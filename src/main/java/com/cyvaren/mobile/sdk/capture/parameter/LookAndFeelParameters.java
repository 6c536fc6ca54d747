package com.cyvaren.mobile.sdk.capture.parameter;

/**
 * Settings for how the check capture screen looks.
 */
public class LookAndFeelParameters {
}
