package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Stand-in for okhttputils' PostFormBuilder: a form post, multipart once a file is added. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public PostFormBuilder addFiles(String key, Map<String, File> files) {
        for (Map.Entry<String, File> e : files.entrySet()) {
            this.files.add(new FileInput(key, e.getKey(), e.getValue()));
        }
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new RequestCall.RequestFactory() {
            @Override
            public Request create() {
                RequestBody body;
                if (files.isEmpty()) {
                    FormBody.Builder b = new FormBody.Builder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        b.add(e.getKey(), e.getValue());
                    }
                    body = b.build();
                } else {
                    MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        b.addFormDataPart(e.getKey(), e.getValue());
                    }
                    for (FileInput f : files) {
                        String type = URLConnection.guessContentTypeFromName(f.filename);
                        b.addFormDataPart(f.key, f.filename, RequestBody.create(
                                MediaType.parse(type == null ? "application/octet-stream" : type), f.file));
                    }
                    // The multipart body is sent as built. The library instead wraps it to count
                    // the bytes written, so here no upload progress ever reaches the callback's
                    // inProgress.
                    body = b.build();
                }
                return new Request.Builder().url(url).tag(tag).post(body).build();
            }
        });
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
