/*
 * Event carrying a user's new display name, or no name when built empty.
 */
package com.vellator.kameapp.Events;

public class UpdateName {
    private String mNewName;

    public UpdateName(String newName){
        mNewName = newName;
    }

    public UpdateName(){

    }

    public String getNewName(){
        return mNewName;
    }
}
