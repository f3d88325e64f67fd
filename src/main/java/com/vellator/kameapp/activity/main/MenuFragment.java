package com.vellator.kameapp.activity.main;

/**
 * Contract for every main section fragment. MainActivity casts each section to this type.
 */
public interface MenuFragment {

    /***
     * Menu resource for the current fragment
     * @return 0 if no menu options are used
     */
    int getMenu();

    /***
     * Label for the current fragment. Used for tracking the current screen
     */
    int getLabel();
}
