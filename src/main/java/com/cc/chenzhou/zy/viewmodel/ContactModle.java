/*
 * ViewModel holding a LiveData list of Contact entries, which observers reach through its single
 * getter.
 */
package com.cc.chenzhou.zy.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.List;

public class ContactModle extends ViewModel {
    /**
     * Starts with no value, so observers receive nothing until a list is posted.
     */
    private final MutableLiveData<List<Contact>> contactListMlive = new MutableLiveData<>();

    public MutableLiveData<List<Contact>> getContactListMlive() {
        return contactListMlive;
    }

    public void refreshContact(){

    }
}
