package com.obnofen.api.http;

/**
 * The answer of one SDK request: the HTTP status code (-1 when no answer came back) and the
 * parsed body.
 */
public class ParsedResponse<T> {

    /**
     * Final fields: a response is fixed once built, though the body object itself may still
     * change.
     */
    private final int statusCode;
    private final T body;

    public ParsedResponse(int statusCode, T body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getBody() {
        return body;
    }
}
