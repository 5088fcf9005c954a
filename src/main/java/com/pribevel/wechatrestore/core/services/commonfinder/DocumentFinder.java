/*
 * Document finder: FileFinder matches each lowercased file extension against this list of
 * lowercase, dotted extensions.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

public class DocumentFinder extends FileFinder {

    public DocumentFinder(String name) {
        super(name, ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt", ".wps");
    }
}
