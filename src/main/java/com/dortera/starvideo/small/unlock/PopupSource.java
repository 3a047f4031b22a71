/*
 * Where UnlockPopup opened; Store hides Later and skips daily limits.
 */
package com.dortera.starvideo.small.unlock;

public enum PopupSource {
        Project, Store;
}
