package com.ralmetor.base.http;

/**
 * The server's envelope {"result":..,"data":..}, parsed by fastjson. A JSON object or array under
 * "data" is kept as its JSON text; a string as is.
 */
public class HttpResponse {
    private boolean result;
    private String data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
