/*
 * Feeds AgentRichMessage raw message content and checks the list of typed messages it splits that
 * content into, comparing each message's type code and content in order.
 */
package net.garrimex.data.model.rpa.msg.agent;

import static org.junit.Assert.assertEquals;

import java.util.List;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgentRichMessageTest {
    private static List<Message> split(String content) {
        AgentRichMessage rich = new AgentRichMessage("Ann");
        rich.setMessageList(content);
        return rich.getMessageList();
    }

    private static void check(Message m, int type, String content) {
        assertEquals(type, m.getMsgType());
        assertEquals(content, m.getContent());
    }

    @Test
    public void splitsTextAtLinksAndAddsAttachments() {
        String h = "https://cdn.example/";
        // Links ending in .PNG or .gif come out as type 6 and .mp4 or .webm as type 7, whether
        // they are in the text or attachments; a .pdf attachment becomes a type-9 FileMessage, and
        // the text around the links, along with the faq link, stays type 3.
        List<Message> list = split("{\"content\":{\"text\":\"Hi " + h + "a.PNG " + h + "v.mp4 bye " + h
                + "faq?id=2\",\"attachments\":[{\"url\":\"" + h + "b.gif\",\"filename\":\"b.gif\",\"size\":12},"
                + "{\"url\":\"" + h + "c.webm\"},{\"url\":\"" + h + "d.pdf\",\"filename\":\"d.pdf\",\"size\":300}]}}");
        // Eight messages: the five pieces of the text in order, then the three attachments in
        // order.
        assertEquals(8, list.size());
        check(list.get(0), 3, "Hi");
        check(list.get(1), 6, h + "a.PNG");
        check(list.get(2), 7, h + "v.mp4");
        check(list.get(3), 3, "bye");
        check(list.get(4), 3, h + "faq?id=2");
        check(list.get(5), 6, h + "b.gif");
        check(list.get(6), 7, h + "c.webm");
        FileMessage file = (FileMessage) list.get(7);
        check(file, 9, h + "d.pdf");
        assertEquals("d.pdf", file.getFileName());
        assertEquals(300, file.getFileSize());
    }

    @Test
    public void plainTextContentIsOneTextMessage() {
        // Content that is not JSON is trimmed and kept whole as one type-3 message.
        List<Message> list = split("  Hello, how can I help?  ");
        assertEquals(1, list.size());
        check(list.get(0), 3, "Hello, how can I help?");
    }
}
