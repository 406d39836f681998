/*
 * Public entry point to the contact table: every method passes its arguments unchanged to a
 * protected ContactDaoLogic method and returns its result, so callers outside the package never
 * touch the DAO directly.
 */
package creator.eamp.cc.contact.db.dbhelper;

import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactDaoHelper {

    public static boolean initLocalDBContacts(List<Map<String, Object>> contacts, boolean isGroup, Map<String, Object> contactRoot) {


        return ContactDaoLogic.initLocalDBContacts(contacts, isGroup, contactRoot);
    }

    public static void insertContactsByType(List<Map<String, Object>> contacts, String type) {
        ContactDaoLogic.insertContactsByType(contacts, type);
    }

    /**
     * Delegates to updateContactBean, which upserts by primary key.
     */
    public static void insertOrReplaceContact(Contact contacts) {
        ContactDaoLogic.updateContactBean(contacts);
    }

    public static List<Contact> getContactByType(boolean isGroup) {
        return ContactDaoLogic.getContactByType(isGroup);
    }

    /**
     * Changes and returns the caller's own list, leaving only the ids that have no stored contact.
     */
    public static List<String> isTableNoContainIds(List<String> ids) {
        return ContactDaoLogic.isTableNoContainIds(ids);
    }

    /**
     * The argument is spliced into an IN clause as raw SQL text, not bound as a parameter.
     */
    public static List<Contact> getGroupMembers(String sql) {
        return ContactDaoLogic.getGroupMembers(sql);
    }

    public static List<Contact> getRootPath(String empId) {
        return ContactDaoLogic.getRootPath(empId);
    }

    public static Contact queryContactById(String ownUserId) {
        return ContactDaoLogic.queryContactById(ownUserId);
    }

    /**
     * Returns null, not an empty list, when nothing matches.
     */
    public static List<Contact> queryContactByPKIds(List<String> url_emp_pk_id) {
       return ContactDaoLogic.queryContactByPKIds(url_emp_pk_id);
    }

    ;

    public static List<Contact> queryContactByIds(List<String> urlEmpIds) {
        return ContactDaoLogic.queryContactByIds(urlEmpIds);
    }

    ;

    public static ArrayList<Contact> getSearchResult(String key) {
        return ContactDaoLogic.getSearchResult(key);
    }
}
