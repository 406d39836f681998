/*
 * Runs the contact queries and bulk writes behind ContactDaoHelper against the greenDAO CONTACT
 * table. Each method fetches its session through AdBookContactDBHelper.getInstance() at call time,
 * so the work goes to the current user's database. Rows carry a one-letter Emp_type code. The init
 * methods delete the rows of a type, optionally narrowed to one department, before inserting;
 * insertContactsByType applies incremental upserts and deletes; and the readers use either
 * greenDAO query builders or raw SQL copied into Contact objects by hand.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.database.Cursor;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.gen.ContactDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

public class ContactDaoLogic {
    public static final String BOOK_TYPE_PRIVATE = "private";
    public static final String BOOK_TYPE_PUBLIC = "public";
    /**
     * Emp_type codes. The readers here filter only on U for users and O for groups, and
     * getAllContacts hardcodes 'U' in its SQL, so that literal must follow this constant.
     */
    public static final String CONTACT_TYPE_CLASS = "C";
    public static final String CONTACT_TYPE_USER = "U";
    public static final String CONTACT_TYPE_GROUP = "O";
    public static final String CONTACT_TYPE_ROOT = "R";
    public static final String CONTACT_TYPE_SESSION = "S";
    /**
     * Full refresh of one type: deletes every row whose Emp_type equals type, then inserts one
     * Contact per map in a transaction. An empty list therefore leaves no rows of that type.
     * Returns true unless an exception escapes.
     */
    protected static boolean initLocalDBContactsTyps(List<Map<String, Object>> contacts, String type) {
        // Bulk SQL delete; Contact objects already loaded into the session's identity scope are
        // not detached by it.
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Emp_type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
        ArrayList<Contact> conList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            conList.add(new Contact(contacts.get(i), type));
        }
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(conList);

        return true;
    }

    /**
     * Refreshes users (isGroup false, type U) or groups (isGroup true, type O). When contactRoot
     * has a class value, only rows of that type in that department are deleted. For example,
     * isGroup false with class D1 removes the U rows whose Emp_dept is D1 and leaves other
     * departments alone. Without a class value, every row of the type is deleted.
     */
    protected static boolean initLocalDBContacts(List<Map<String, Object>> contacts, boolean isGroup, Map<String, Object> contactRoot) {
        String type = CONTACT_TYPE_GROUP;

        if (contactRoot != null && contactRoot.get("class") != null) {
            String rootDept = StrUtils.o2s(contactRoot.get("class"));
            AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Emp_type.eq(!isGroup ? CONTACT_TYPE_USER : type)).where(ContactDao.Properties.Emp_dept.eq(rootDept)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Emp_type.eq(!isGroup ? CONTACT_TYPE_USER : type)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        ArrayList<Contact> conList = new ArrayList<>();
        for (Map<String, Object> contact : contacts) {
            conList.add(new Contact(contact, isGroup, contactRoot));
        }
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(conList);
        return true;
    }

    /**
     * Incremental sync: maps whose OPERATE is D are deleted and the rest are upserted. Deletes run
     * after the upsert, so a key that appears both ways in one batch ends up deleted.
     */
    protected static void insertContactsByType(List<Map<String, Object>> contacts, String type) {
        ArrayList<Contact> conList = new ArrayList<>();
        ArrayList<Contact> delList = new ArrayList<>();
        Contact contact;
        for (int i = 0; i < contacts.size(); i++) {
            Map<String, Object> contactMap = contacts.get(i);
            contact = new Contact(contactMap, type);
            if ("D".equals(contactMap.get("OPERATE"))) {
                delList.add(contact);
            } else {
                conList.add(contact);
            }
        }
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplaceInTx(conList);
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().deleteInTx(delList);
    }

    protected static List<Contact> getContactByType(boolean isGroup) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        // LOG_SQL and LOG_VALUES are static on greenDAO's QueryBuilder, so setting them through
        // this instance turns on SQL logging for every query in the process.
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        contactQueryBuilder
                .where(ContactDao.Properties.Emp_type.eq(isGroup ? CONTACT_TYPE_GROUP : CONTACT_TYPE_USER)).orderAsc(ContactDao.Properties.Emp_py);
        return contactQueryBuilder.list();
    }

    /**
     * Removes from the given list, in place, every Emp_id found in the table, and returns that
     * same list. For example, [a, b, c] with a and c stored yields [b]. List.remove drops one
     * occurrence per matching row. If the query or a removal throws, the list comes back as far as
     * it had been changed.
     */
    protected static List<String> isTableNoContainIds(List<String> ids) {

        QueryBuilder<Contact> qb = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        List<Contact> list;
        try {
            list = qb.where(ContactDao.Properties.Emp_id.in(ids)).list();
            if (list != null && list.size() > 0) {
                for (Contact contact : list) {
                    ids.remove(contact.getEmp_id());
                }
            }
        } catch (Exception e) {
            return ids;
        }
        return ids;
    }

    /**
     * conditionSQL is placed verbatim inside IN (...), so it must be a complete SQL list or
     * subquery. The inner group by gives one value per EMP_ID, but distinct over the selected
     * columns still returns several rows for one id if its stored rows differ in those columns.
     */
    protected static List<Contact> getGroupMembers(String conditionSQL) {
        Cursor cursor = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao()
                .getDatabase().rawQuery("select distinct EMP_ID,EMP_NAME,EMP_HEAD_IMG,EMP_TYPE,EMP_PY,EMP_WORK_NUM,EMP_DEPT from CONTACT where EMP_ID in (select a from( select EMP_ID, max(EMP_ID) a from CONTACT group by EMP_ID) t  where t.EMP_ID in (" + conditionSQL + "))", null);
        List<Contact> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
            contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
            contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
            contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
            contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
            contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));

            list.add(contact);
        }
        cursor.close();
        return list;
    }

    /**
     * Emp_ref_id is matched as a prefix with LIKE, so pk_id A also matches A1 and AB, and any % or
     * _ inside pk_id acts as a wildcard.
     */
    protected static List<Contact> getContactsByPkId(boolean isGroup, String pk_id) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        contactQueryBuilder
                .where(ContactDao.Properties.Emp_type.eq(isGroup ? CONTACT_TYPE_GROUP :
                        CONTACT_TYPE_USER)).where(ContactDao.Properties.Emp_ref_id.like(pk_id
                        + "%"));
        return contactQueryBuilder.list();
    }

    /**
     * Reads every user row ordered by work number; the finally block closes the cursor even if a
     * column read throws.
     */
    protected static List<Contact> getAllContacts() {
        Cursor cursor = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao()
                .getDatabase().rawQuery("select distinct EMP_ID,EMP_NAME,EMP_HEAD_IMG,EMP_TYPE,EMP_WORK_NUM,EMP_DEPT from CONTACT where emp_type = 'U' order by EMP_WORK_NUM", null);
        List<Contact> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
                contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
                contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
                contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
                contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
                contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));

                list.add(contact);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Walks parents upward, looking up each contact's Emp_ref_id as another contact's Emp_id. The
     * list starts with the direct parent and ends at the topmost ancestor found. The starting
     * contact is not included, and an unknown id gives an empty list. The walk stops when
     * Emp_ref_id is blank or names no stored contact.
     */
    protected static List<Contact> getRootPath(String emp_pk_id) {
        List<Contact> pathList = new ArrayList<>();
        Contact current = queryContactById(emp_pk_id);
        if (current == null) {
            return pathList;
        }
        String ref_pk_id = current.getEmp_ref_id();
        while (!StrUtils.isBlank(ref_pk_id)) {
            List<Contact> ref = getContactByRFID(ref_pk_id);
            if (ref != null && ref.size() > 0) {
                // When several rows share the parent id, the walk follows the first one returned.
                current = ref.get(0);
                pathList.add(current);
                ref_pk_id = current.getEmp_ref_id();
            } else {
                ref_pk_id = "";
            }
        }
        return pathList;
    }

    private static List<Contact> getContactByRFID(String emp_pk_id) {
        return AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder()
                .where(ContactDao.Properties.Emp_id.eq(emp_pk_id)).list();
    }

    protected static List<Contact> getContactById(String emp_pk_id) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        return contactQueryBuilder.where(ContactDao.Properties.Emp_id.eq(emp_pk_id)).list();
    }

    /**
     * Returns the first row with this Emp_id, or null when there is none.
     */
    protected static Contact queryContactById(String emp_id) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        List<Contact> list = contactQueryBuilder.where(ContactDao.Properties.Emp_id.eq(emp_id)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * key is bound as a parameter inside %...%, so it matches anywhere in name, mobile or Emp_py,
     * and a % or _ in key acts as a wildcard. An empty key matches every row where at least one of
     * these columns is non-null. group by EMP_ID keeps one row per id, and SQLite chooses which
     * row fills the other columns.
     */
    protected static ArrayList<Contact> getSearchResult(String key) {
        String sql = "select * from CONTACT where EMP_NAME like ? or EMP_MOB like ? or EMP_PY like ? group by EMP_ID";
        String pattern = "%" + key + "%";
        Cursor cursor = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao()
                .getDatabase().rawQuery(sql, new String[]{pattern, pattern, pattern});
        ArrayList<Contact> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setEmp_pk_id(cursor.getString(cursor.getColumnIndex("EMP_PK_ID")));
            contact.setEmp_id(cursor.getString(cursor.getColumnIndex("EMP_ID")));
            contact.setEmp_name(cursor.getString(cursor.getColumnIndex("EMP_NAME")));
            contact.setEmp_mob(cursor.getString(cursor.getColumnIndex("EMP_MOB")));
            contact.setEmp_head_img(cursor.getString(cursor.getColumnIndex("EMP_HEAD_IMG")));
            contact.setEmp_type(cursor.getString(cursor.getColumnIndex("EMP_TYPE")));
            contact.setEmp_work_num(cursor.getString(cursor.getColumnIndex("EMP_WORK_NUM")));
            contact.setEmp_dept(cursor.getString(cursor.getColumnIndex("EMP_DEPT")));

            list.add(contact);
        }
        cursor.close();
        return list;

    }

    /**
     * Returns null instead of an empty list when nothing matches, so callers must check for null.
     */
    protected static List<Contact> queryContactByPKIds(List<String> pk_ids) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        List<Contact> list = contactQueryBuilder.where(ContactDao.Properties.Emp_pk_id.in(pk_ids)).list();
        return list != null && list.size() > 0 ? list : null;
    }

    ;

    /**
     * Same null-on-no-match contract as queryContactByPKIds, but keyed by Emp_id.
     */
    protected static List<Contact> queryContactByIds(List<String> ids) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        List<Contact> list = contactQueryBuilder.where(ContactDao.Properties.Emp_id.in(ids)).list();
        return list != null && list.size() > 0 ? list : null;
    }

    ;

    /**
     * Upserts by primary key, replacing the whole stored row.
     */
    protected static void updateContactBean(Contact con) {
        QueryBuilder<Contact> contactQueryBuilder = AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().queryBuilder();
        contactQueryBuilder.LOG_SQL = true;
        contactQueryBuilder.LOG_VALUES = true;
        AdBookContactDBHelper.getInstance().getDaoSession().getContactDao().insertOrReplace(con);
    }


}
