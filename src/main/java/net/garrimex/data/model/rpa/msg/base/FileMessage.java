package net.garrimex.data.model.rpa.msg.base;

/** A message carrying a file (image 6, video 7, other file 9); its content is the file's url. */
public class FileMessage extends Message {
    private String fileName;
    private int fileSize;
    private boolean normalMessage;

    public FileMessage(int msgType, String url) {
        setMsgType(msgType);
        setContent(url);
    }

    public void setFileInfo(String fileName, int fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setNormalMessage(boolean normalMessage) {
        this.normalMessage = normalMessage;
    }
}
