/*
 * Callback with a single argument-free onClick method for custom click events.
 */
package com.fentevo.worldex.CommonClasses;

public interface ICustomClickListener {
    public void onClick();
}
