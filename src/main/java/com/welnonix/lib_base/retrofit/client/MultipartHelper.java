/*
 * Assembles a multipart form body from text fields and files, reached through a lazily created
 * shared instance.
 */
package com.welnonix.lib_base.retrofit.client;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartHelper {

    private static volatile MultipartHelper instance = null;

    public static MultipartHelper getInstance() {
        if (instance == null) {
            synchronized (MultipartHelper.class) {
                if (instance == null) {
                    instance = new MultipartHelper();
                }
            }
        }
        return instance;
    }

    public MultipartBody buildMultipart(HashMap<String, String> fields, List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Set<Map.Entry<String, String>> entries = fields.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

}
