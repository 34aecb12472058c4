/*
 * Callbacks that report which button of the rating dialog the user pressed.
 */
package com.solvetro.MainPlugin;

public interface InterfacePlugin
{
    void SetNegativeButton();
    void SetNeutralButton();
    void SetPositiveButton();
}
