/*
 * Adds a file message's name and size to the shared url, local path and id fields, and builds the
 * preview text from the name.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** File message content; the file's remote address is the base "url". */
public class MsgFileContent extends MsgBaseContent {

    private String fileName;
    private long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return url;
    }

    @Override
    public String getDisplayText() {
        // A null name gives "[File] " with its trailing space, never "[File] null".
        return "[File] " + (fileName == null ? "" : fileName);
    }
}
