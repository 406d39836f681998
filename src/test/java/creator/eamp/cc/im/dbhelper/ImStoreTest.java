/*
 * Exercises the chat's local stores directly: the session list built from a server answer, the
 * messages kept per session, and a draft kept beside them. Each test starts under a fresh user id
 * and feeds the helpers lists of maps that Gson parses from JSON text shaped like the server's
 * answers.
 */
package creator.eamp.cc.im.dbhelper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The chat stores as the chat list and the chat screen use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImStoreTest {

    @Before
    public void newUser() {
        // a user of its own: the helpers open that user's database
        DE.setUserId("im-test-" + System.nanoTime());
    }

    private static List<Map<String, Object>> data(String answer) {
        // Gson gives nested maps and lists, and the cast takes the data entry to be a list of
        // objects.
        return (List<Map<String, Object>>) new Gson().fromJson(answer, Map.class).get("data");
    }

    @Test
    public void aSessionListFromTheServerIsStoredWithItsUnreadTotal() throws Exception {
        // Returns the unread total. s1's 3 plus s3's 2 gives 5, because s2 is marked isDelete true
        // in its session setting and is left out of the count.
        int unread = SessionDaoHelper.updateMessageSession(data("{\"data\":["
                + "{\"id\":\"s1\",\"type\":\"p2g\",\"name\":\"班级群\",\"unread\":3,\"createTime\":1700000000000,"
                + "\"lastMessage\":{\"id\":\"m1\",\"sessionId\":\"s1\",\"senderId\":\"u2\",\"type\":\"text\",\"content\":{\"text\":\"你好\"},\"createTime\":1700000000000}},"
                + "{\"id\":\"s2\",\"type\":\"p2g\",\"name\":\"已删除\",\"unread\":5,\"mySessionSetting\":{\"isDelete\":\"true\"}},"
                + "{\"id\":\"s3\",\"type\":\"p2p\",\"unread\":2,\"members\":[{\"userId\":\"u9\"}]}]}"));
        assertEquals(5, unread);

        List<MessageSession> sessions = SessionDaoHelper.getAllMessageSession();
        // All three sessions are stored, the deleted one included.
        assertEquals(3, sessions.size());
        MessageSession group = SessionDaoHelper.querySessionById("s1");
        assertEquals("班级群", group.getTitle());
        // The subtitle comes from the last message's text content.
        assertEquals("你好", group.getSubContent());
        assertEquals(3, group.getBadgeNumber());
    }

    @Test
    public void aMessageStoredForASessionComesBackInThatSessionsList() {
        // Returns the id of the newest message stored, here m2, whose createTime is 60 000 ms
        // later than the others.
        String newest = MessageDaoHelper.insertOrReplaceMessage(data("{\"data\":["
                + "{\"id\":\"m1\",\"sessionId\":\"s1\",\"senderId\":\"u2\",\"type\":\"text\",\"content\":{\"text\":\"早\"},\"createTime\":1700000000000},"
                + "{\"id\":\"m2\",\"sessionId\":\"s1\",\"senderId\":\"u2\",\"type\":\"text\",\"content\":{\"text\":\"上课了\"},\"createTime\":1700000060000},"
                + "{\"id\":\"m3\",\"sessionId\":\"s2\",\"senderId\":\"u3\",\"type\":\"text\",\"content\":{\"text\":\"别处\"},\"createTime\":1700000000000}]}"));
        assertEquals("m2", newest);

        // The second argument caps how many messages come back; m3 belongs to s2 and is left out.
        List<Message> list = MessageDaoHelper.queryMessageBySessionId("s1", 20);
        assertEquals(2, list.size());
        // Newest first, so the later m2 comes before m1.
        assertEquals("上课了", list.get(0).getValue("text"));
        assertEquals("s1", list.get(1).getSession().getSessionId());
        // A cap of 1 leaves a single message.
        assertEquals(1, MessageDaoHelper.queryMessageBySessionId("s1", 1).size());
    }

    @Test
    public void aDraftIsFoundThenCleared() {
        AdditionMessage draft = new AdditionMessage();
        draft.setId("send_1");
        draft.setSessionId("s1");
        draft.setMessageType("text");
        // Stored with the ready send state, which the queries below tell apart from a pending
        // message.
        draft.setSendState("msg_send_state_rdy");
        draft.setSenderId(DE.getUserId());
        draft.putContentValue("text", "草稿");
        draft.setUpdate_time(new Date());
        AdditionMessageDaoHelper.insertOrReplaceMessage(draft);

        // The draft is found by session id alone.
        assertEquals("草稿", AdditionMessageDaoHelper.queryMessageBySessionIdState("s1").getValue("text"));
        // a draft is not a pending message of the chat screen
        assertEquals(0, AdditionMessageDaoHelper.queryMessageBySessionIdNotOk("s1").size());

        // Deleting by session id removes the draft, so the lookup then gives null.
        AdditionMessageDaoHelper.deleteMessageBySessId("s1");
        assertNull(AdditionMessageDaoHelper.queryMessageBySessionIdState("s1"));
    }
}
