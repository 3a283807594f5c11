package com.obrirex.surveysdk;

/**
 * Available options for screen style
 */
public enum ScreenStyle {
    /**
     * Passed through from the builder. It is null when setScreenStyle is never called.
     */
    FULL_SCREEN_NO_TITLE,
    FULL_SCREEN,
    DIALOG_LARGE,
    DIALOG_SMALL
}
