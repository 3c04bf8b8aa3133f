/*
 * Checks AsOkHttpClient against a local MockWebServer that each test starts and shuts down. A
 * built POST must reach the server with its method, path, added header, interceptor header and
 * JSON body, and after sendRequest the status, a response header and the body must read back; a
 * long body must come back byte for byte; a 400 status must raise ApiException and a closed port
 * ConnectionException.
 */
package ru.cyvatix.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvatix.core.http.exception.ApiException;
import ru.cyvatix.core.http.exception.ConnectionException;

// OkHttp takes Android's platform when android-all is on the class path: it needs Android's host.
@RunWith(RobolectricTestRunner.class)
public class AsOkHttpClientTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsRequestAsBuiltAndReadsResponse() throws Exception {
        // 201 rather than 200 shows that getStatusCode reports the server's code.
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("X-Id", "7").setBody("created"));
        AsOkHttpClient client = new AsOkHttpClient.Builder()
                .url(server.url("/items").toString())
                .post("{\"a\":1}", AsOkHttpClient.JSON)
                .addHeader("X-Token", "secret")
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Via", "net").build()))
                .build();

        client.sendRequest();

        assertEquals(201, client.getStatusCode());
        assertEquals("7", client.getHeader("X-Id"));
        assertEquals("created", client.getResponseBodyString());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST /items HTTP/1.1", recorded.getRequestLine());
        assertEquals("secret", recorded.getHeader("X-Token"));
        assertEquals("net", recorded.getHeader("X-Via"));
        assertEquals("application/json; charset=utf-8", recorded.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", recorded.getBody().readUtf8());
    }

    @Test
    public void readsLongBodyAsBytes() throws Exception {
        // Sent as US-ASCII text, so each char is exactly one byte and the array compares directly
        // with getResponseBodyBytes.
        byte[] body = new byte[2500];
        Arrays.fill(body, (byte) 'x');
        server.enqueue(new MockResponse().setBody(new String(body, "US-ASCII")));
        AsOkHttpClient client = new AsOkHttpClient.Builder().url(server.url("/").toString()).get().build();

        client.sendRequest();

        assertArrayEquals(body, client.getResponseBodyBytes());
    }

    @Test(expected = ApiException.class)
    public void statusOf400ThrowsApiException() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400));
        // 400 is the boundary itself, and no body is needed for the status alone to decide the
        // exception.
        new AsOkHttpClient.Builder().url(server.url("/").toString()).build().sendRequest();
    }

    @Test(expected = ConnectionException.class)
    public void unreachableServerThrowsConnectionException() throws Exception {
        // The URL is taken while the server still runs, then shutdown leaves its port refusing;
        // the connect timeout of 2000 bounds the test if the attempt hangs instead.
        String url = server.url("/").toString();
        server.shutdown();
        new AsOkHttpClient.Builder().url(url).connectTimeout(2000).build().sendRequest();
    }
}
