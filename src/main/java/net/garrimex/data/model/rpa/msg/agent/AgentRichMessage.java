/*
 * Splits one agent message into a list of sub-messages. The peeled text is cut at every hyperlink,
 * and each non-blank piece becomes an image (type 6), video (type 7) or text message. Then each
 * entry of the content object's "attachments" array is appended as a file message. getMessageList
 * returns the list from the last setMessageList call, or null before the first call.
 */
package net.garrimex.data.model.rpa.msg.agent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.cs.util.rpa.factory.MessageFactory;
import net.garrimex.utils.RegexUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentRichMessage extends Message {
    private List<Message> messageList;

    public AgentRichMessage(final String nickname) {
        setNickname(nickname);
        setMsgType(8);
    }

    public void setMessageList(final String content){
        final List<Message> messageList=new ArrayList<>();

        String newContent=MessageFactory.getPeeledContent(content);

        //超链接的起止位置
        LinkedList<Integer> cutList = new LinkedList<>();
        // cutList holds boundary offsets, and each adjacent pair forms a segment. Starting at 0
        // keeps any text before the first link.
        cutList.add(0);

        // A link ends either before whitespace followed by another "http", or at a listed media
        // extension. Otherwise it runs greedily, spaces included, up to a double quote or the end
        // of the text.
        final Pattern hyperLinkPattern = Pattern.compile("(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm))|https?://((?!\").)*)");
        final Matcher hyperLinkMatcher = hyperLinkPattern.matcher(newContent);
        while (hyperLinkMatcher.find()) {
            cutList.add(hyperLinkMatcher.start());
            cutList.add(hyperLinkMatcher.end());
        }
        if (cutList.getLast() != newContent.length()) {
            cutList.add(newContent.length());
        }
        for (int i = 0; i < cutList.size() - 1; i++) {
            final int start = cutList.get(i);
            final int end = cutList.get(i + 1);
            final String currentStr = newContent.substring(start, end).trim();
            //去掉空白的部分
            if (Pattern.compile("\\s*?").matcher(currentStr).matches()) {
                // Segments that trim to empty are dropped, such as the gap between two
                // back-to-back links.
                continue;
            }
            //处理图片
            if (Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)").matcher(currentStr).matches()) {
                // The whole trimmed segment must be an http(s) URL ending in an image extension. A
                // link without a media extension falls through to a text message.
                Message message = new FileMessage(6, currentStr);
                messageList.add(message);
            }
            else if(Pattern.compile("(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)").matcher(currentStr).matches()){
                Message message = new FileMessage(7, currentStr);
                messageList.add(message);
            }
            else {//处理文本
                final AgentMessage message = new AgentMessage(3);
                message.setContent(currentStr);
                messageList.add(message);
            }
        }

        //解析attachments消息
        JSONArray attachments= JsonHelper.getJsonArray(MessageFactory.getContentObject(JsonHelper.getJsonObject(content)),"attachments");
        // Attachments are read from the original JSON content, not from the peeled text. The type
        // comes from the URL (image 6, video 7, anything else 9), and size defaults to 0.
        for(int i=0;i<attachments.length();i++){
            JSONObject file=JsonHelper.getJsonObject(attachments,i);
            String url=JsonHelper.optString(file, "url");
            String name=JsonHelper.optString(file, "filename");
            int size=file.optInt("size",0);
            int type=RegexUtil.isImageFile(url)?
                    6:
                    RegexUtil.isVideoFile(url)?
                            7:
                            9;
            FileMessage message = new FileMessage(type, url);
            message.setFileInfo(name,size);
            message.setNormalMessage(true);
            messageList.add(message);
        }
        // The field is replaced only once the new list is complete.
        this.messageList=messageList;
    }

    public List<Message> getMessageList(){
        return messageList;
    }
}
