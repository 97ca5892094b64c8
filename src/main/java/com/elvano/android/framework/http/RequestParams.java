package com.elvano.android.framework.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields and files of a multipart body, in the order they were added.
 */
public class RequestParams {
    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new Object[] {name, file, mimeType});
    }

    public List<String[]> getFields() {
        return fields;
    }

    public List<Object[]> getFiles() {
        return files;
    }
}
