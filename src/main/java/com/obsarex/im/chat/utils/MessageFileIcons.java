package com.obsarex.im.chat.utils;

import com.blankj.utilcode.util.FileUtils;
import com.obsarex.im.chat.R;

import java.util.Locale;

/** The label and icon a file shows, by its extension. */
public final class MessageFileIcons {

    private MessageFileIcons() {
    }

    /** Upper-case extension shown on the icon ("PDF"), or "FILE" when there is none. */
    public static String getExtensionLabel(String fileName) {
        String extension = FileUtils.getFileExtension(fileName);
        return extension == null || extension.isEmpty() ? "FILE" : extension.toUpperCase(Locale.ROOT);
    }

    /** Icon of the file's kind: document, sheet, media, archive or other. */
    public static int getIconRes(String fileName) {
        switch (getExtensionLabel(fileName)) {
            case "PDF":
            case "DOC":
            case "DOCX":
            case "TXT":
                return R.drawable.ic_file_document;
            case "XLS":
            case "XLSX":
            case "CSV":
                return R.drawable.ic_file_sheet;
            case "JPG":
            case "JPEG":
            case "PNG":
            case "GIF":
            case "MP4":
            case "MP3":
                return R.drawable.ic_file_media;
            case "ZIP":
            case "RAR":
            case "7Z":
                return R.drawable.ic_file_archive;
            default:
                return R.drawable.ic_file_other;
        }
    }
}
