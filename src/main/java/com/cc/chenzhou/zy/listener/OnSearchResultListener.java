/*
 * Declares a callback that receives the list of Contact entities a search produced.
 */
package com.cc.chenzhou.zy.listener;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.List;

public interface OnSearchResultListener {
    void onResult(List<Contact> list);
}
