package com.ralmetor.base.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An okhttp request on one shared client. It is sent as a GET when no parameter was set, else as a
 * POST with the parameters as a form body; the response goes to this object as the Callback.
 */
public abstract class BaseRequest implements Callback {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected Request.Builder builder;
    /**
     * The request as sent; set by execute().
     */
    protected Request request;
    private final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    /**
     * Setting a name again replaces its value; a null value is left out of the body.
     */
    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public void execute() {
        if (!params.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            builder.post(form.build());
        }
        request = builder.build();
        CLIENT.newCall(request).enqueue(this);
    }
}
