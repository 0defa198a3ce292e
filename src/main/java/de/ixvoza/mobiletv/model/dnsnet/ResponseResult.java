/*
 * Pairs a Retrofit response with a value of the same type that may be null, and prints both in
 * toString.
 */
package de.ixvoza.mobiletv.model.dnsnet;

import javax.annotation.Nullable;

import retrofit2.Response;

public class ResponseResult<T> {

    private final Response<T> response;

    /**
     * The caller supplies this value; it is not read from the response, so it can be null even
     * when response.body() is not.
     */
    @Nullable
    private final T value;

    public ResponseResult(Response<T> response, @Nullable T value) {
        this.response = response;
        this.value = value;
    }

    public Response<T> getResponse() {
        return response;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ResponseResult{" +
                "response=" + response +
                ", value=" + value +
                '}';
    }
}
