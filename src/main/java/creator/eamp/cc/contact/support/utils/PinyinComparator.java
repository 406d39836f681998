/*
 * Orders contacts for the lettered list by sort letter, then by pinyin ignoring case, keeping "#"
 * after all letters.
 */
package creator.eamp.cc.contact.support.utils;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.Comparator;

/**
 * 按首字母（sortLetters）排序通讯录，"#" 排在最后；同一字母内按拼音排。
 */
public class PinyinComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact o1, Contact o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // When exactly one side is "#", that side goes last; for example, "#" against "A" returns
        // 1.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // String.valueOf turns a null letter into the text "null", so a missing letter sorts as
        // that text instead of throwing. The letter comparison is case-sensitive; the pinyin
        // comparison below is not.
        int c = String.valueOf(o1.getSortLetters()).compareTo(String.valueOf(o2.getSortLetters()));
        if (c != 0) {
            return c;
        }
        return String.valueOf(o1.getEmp_py()).compareToIgnoreCase(String.valueOf(o2.getEmp_py()));
    }
}
