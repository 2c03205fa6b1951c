// Stand-in for the outside HTTP library.
package com.network.http;

public class HttpResponse {

    private final String body;

    HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
