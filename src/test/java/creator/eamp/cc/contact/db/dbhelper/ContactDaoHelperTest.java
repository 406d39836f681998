/*
 * Fills the per-user contact store from a Gson-parsed server list, then checks four things: lookup
 * by id, search by pinyin or phone, the letter-ordered listing, and a later list replacing the
 * contacts, including entries marked OPERATE D being removed. Each test starts under a fresh user
 * id with the same three contacts loaded, so stored rows never carry over between tests.
 */
package creator.eamp.cc.contact.db.dbhelper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import creator.eamp.cc.contact.db.entity.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The local address book as the screens use it: filled from a server answer, then read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDaoHelperTest {

    /**
     * Sent in the order u3, u1, u2, so the listing test shows that the stored order is not the
     * server's.
     */
    private static final String ANSWER = "{\"data\":["
            + "{\"id\":\"u3\",\"name\":\"王五\",\"pinyin\":\"wangwu\",\"phone\":\"13900000003\",\"sex\":\"1\"},"
            + "{\"id\":\"u1\",\"name\":\"张三\",\"pinyin\":\"zhangsan\",\"phone\":\"13900000001\",\"sex\":\"2\",\"avatar\":\"http://127.0.0.1/a.png\"},"
            + "{\"id\":\"u2\",\"name\":\"李四\",\"pinyin\":\"lisi\",\"phone\":\"13900000002\",\"sex\":\"1\"}]}";

    @Before
    public void newUser() {
        // a user of its own: the helper opens that user's database
        DE.setUserId("contact-test-" + System.nanoTime());
        // Gson turns the JSON into nested maps and lists, and the data entry is the list the
        // helper takes.
        Map<String, Object> answer = new Gson().fromJson(ANSWER, Map.class);
        ContactDaoHelper.initLocalDBContacts((List<Map<String, Object>>) answer.get("data"), false, null);
    }

    @Test
    public void contactsFromTheServerAreFoundByIdBySearchAndInLetterOrder() {
        Contact zhang = ContactDaoHelper.queryContactById("u1");
        assertEquals("张三", zhang.getName());
        // The server's sex field is read back as emp_sex and its avatar as the head image.
        assertEquals("2", zhang.getEmp_sex());
        assertEquals("http://127.0.0.1/a.png", zhang.getHeadImg());
        assertNull(ContactDaoHelper.queryContactById("u9"));

        // lis matches only 李四, whose pinyin is lisi.
        List<Contact> found = ContactDaoHelper.getSearchResult("lis");
        assertEquals(1, found.size());
        assertEquals("u2", found.get(0).getEmp_id());
        // A full phone number finds its contact too.
        assertEquals(1, ContactDaoHelper.getSearchResult("13900000003").size());

        List<String> order = new ArrayList<>();
        for (Contact contact : ContactDaoHelper.getContactByType(false)) {
            order.add(contact.getEmp_name());
        }
        // Sorted by pinyin (lisi, wangwu, zhangsan), not in the order the server sent.
        assertEquals("[李四, 王五, 张三]", order.toString());
    }

    @Test
    public void aNewServerListReplacesTheUsersAndDeletesMarkedOnes() {
        Map<String, Object> answer = new Gson().fromJson("{\"data\":[{\"id\":\"u4\",\"name\":\"赵六\",\"pinyin\":\"zhaoliu\"}]}", Map.class);
        // Loading a new list drops any user absent from it, such as u1.
        ContactDaoHelper.initLocalDBContacts((List<Map<String, Object>>) answer.get("data"), false, null);
        assertNull(ContactDaoHelper.queryContactById("u1"));
        assertEquals("赵六", ContactDaoHelper.queryContactById("u4").getName());

        Map<String, Object> removed = new Gson().fromJson("{\"data\":[{\"id\":\"u4\",\"OPERATE\":\"D\"}]}", Map.class);
        // An entry marked OPERATE D removes that contact when it is applied with type U.
        ContactDaoHelper.insertContactsByType((List<Map<String, Object>>) removed.get("data"), "U");
        assertNull(ContactDaoHelper.queryContactById("u4"));
    }
}
