package com.tencent.component.theme.skin;

/**
 * Implemented by screens that may follow the app's theme.
 */
public interface ThemeSupport {
    /**
     * Return false to keep the screen out of theme changes.
     */
    boolean supportTheme();
}
