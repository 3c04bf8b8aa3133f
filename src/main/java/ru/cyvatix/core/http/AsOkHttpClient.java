/*
 * Wraps one OkHttp request and its response. The nested Builder gathers the URL, method, body,
 * headers, millisecond timeouts and interceptors, and build() turns them into an instance with its
 * own OkHttpClient. sendRequest() runs the call synchronously on the calling thread, stores the
 * response and rejects error statuses. The body, status and header getters all read that stored
 * response, so they must be called only after sendRequest() has returned.
 */
package ru.cyvatix.core.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

public class AsOkHttpClient {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType WWW_FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Each instance gets a fresh client, so the timeouts and interceptors set by one Builder never
     * affect another instance.
     */
    private OkHttpClient okHttpClient;
    private Request request;
    /**
     * Null until sendRequest() has executed the call; the getters below use it without a null
     * check.
     */
    private Response response;

    private AsOkHttpClient(Request request) {
        this.request = request;
        this.okHttpClient = new OkHttpClient();
    }

    private OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * An IOException from the network becomes ConnectionException, and a received response with an
     * error status becomes ApiException through checkResponse().
     */
    public void sendRequest() throws ApiException, ConnectionException {
        if (request.url() == null) {
            throw new RuntimeException("URL should be set before sendRequest()");
        }
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new ConnectionException();
        }
        // Reached only after execute() returned, so response is already set here.
        checkResponse();
    }

    public void close() {
    }

    /**
     * OkHttp lets a response body be consumed once, so use only one of the string, bytes or stream
     * getters per request.
     */
    public String getResponseBodyString() throws ConnectionException {
        try {
            return response.body().string();
        } catch (IOException e) {
            throw new ConnectionException();
        }
    }

    /**
     * On success this returns the whole body. If reading fails, the trace is printed and null is
     * returned, and the stream is closed whenever it was opened.
     */
    public byte[] getResponseBodyBytes() throws ConnectionException {
        boolean exceptionOccurred = false;
        InputStream responseInputStream = null;
        try {
            responseInputStream = response.body().byteStream();
            return readStream(responseInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (responseInputStream != null) {
                try {
                    responseInputStream.close();
                } catch (IOException ignored) {
                    exceptionOccurred = true;
                }
            }
        }
        // only a failure to close the stream after a failed read is reported
        if (exceptionOccurred) {
            throw new ConnectionException();
        }
        return null;
    }

    /**
     * Any status of 400 or above fails, for example 404 or 500, while 2xx and 3xx codes pass.
     */
    private void checkResponse() throws ApiException, ConnectionException {
        if (response.code() >= 400) {
            throw new ApiException();
        }
    }

    public int getStatusCode() throws ConnectionException {
        return response.code();
    }

    public String getHeader(String headerName) {
        return response.header(headerName);
    }

    public InputStream getResponseStream() throws IOException {
        return response.body().byteStream();
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read() returns -1, so a 2500-byte body
     * is read as 1024, 1024 and 452 bytes. The stream is left open for the caller to close.
     */
    byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static class Builder {
        /**
         * Timeouts are in milliseconds, and STANDARD_TIMEOUT, 30 seconds, is the default for both
         * connect and read.
         */
        public static final int TINY_TIMEOUT = 10000;
        public static final int SHORTER_TIMEOUT = 15000;
        public static final int STANDARD_TIMEOUT = 30000;
        public static final int EXTENDED_TIMEOUT = 45000;

        private Request.Builder requestBuilder;
        private long connectTimeout;
        private long readTimeout;
        private List<Interceptor> interceptors;

        public Builder() {
            requestBuilder = new Request.Builder();
            this.connectTimeout = STANDARD_TIMEOUT;
            this.readTimeout = STANDARD_TIMEOUT;
            this.interceptors = new ArrayList<Interceptor>();
        }

        public Builder url(String url) {
            requestBuilder.url(url);
            return this;
        }

        /**
         * post, put and get each set the method on the same OkHttp request builder, so the last
         * one called wins.
         */
        public Builder post(String body, MediaType type) {
            requestBuilder.post(RequestBody.create(type, body));
            return this;
        }

        public Builder put(String body, MediaType type) {
            requestBuilder.put(RequestBody.create(type, body));
            return this;
        }

        public Builder get() {
            requestBuilder.get();
            return this;
        }


        public Builder connectTimeout(long timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(long timeout) {
            readTimeout = timeout;
            return this;
        }

        /**
         * Adds rather than replaces, so calling this twice with one name sends both values.
         */
        public Builder addHeader(String name, String value) {
            requestBuilder.addHeader(name, value);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * The interceptors are registered as network interceptors, in the order they were added.
         */
        public AsOkHttpClient build() {
            AsOkHttpClient asOkHttpClient = new AsOkHttpClient(requestBuilder.build());
            asOkHttpClient.getOkHttpClient().setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
            asOkHttpClient.getOkHttpClient().setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            asOkHttpClient.getOkHttpClient().networkInterceptors().addAll(interceptors);
            return asOkHttpClient;
        }
    }
}
