/*
 * Declares an empty class with no fields or methods; nothing here runs.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

public class ChooseOrganizActivity {
}
