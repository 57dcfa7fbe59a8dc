package com.mellero.android.privacy;

/**
 * Told when the consent dialog is cancelled.
 */
public interface ICloseDlgListener {
    /**
     * Takes no arguments, so an implementer keeps whatever state it needs itself.
     */
    void onCloseDlg();
}
