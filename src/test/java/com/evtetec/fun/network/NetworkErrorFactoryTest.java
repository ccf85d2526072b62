/*
 * Checks which message NetworkErrorFactory.handleNetworkError gives for each kind of failure. A
 * local HTTP server answers with a status taken from the request path, and the "fun.server"
 * property sends the app's calls to it, so messageForCmsLoad can produce real HTTP errors by
 * passing the wanted status as the CMS country endpoint.
 */
package com.evtetec.fun.network;

import android.app.Application;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorFactoryTest {

    private HttpServer server;
    private Application context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Answers every request with the status written as the country of the CMS address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Splitting a path such as "/x/503" gives "", "x" and "503", so path[2] is the
                // status; the -1 below sends no body.
                String[] path = exchange.getRequestURI().getPath().split("/");
                exchange.sendResponseHeaders(Integer.parseInt(path[2]), -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("fun.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property keeps later tests from being sent to a stopped server.
        System.clearProperty("fun.server");
    }

    @Test
    public void serverErrorOfARealCallGivesServerMessage() {
        assertEquals(context.getString(R.string.server_no_response), messageForCmsLoad("503"));
    }

    @Test
    public void errorsMapToTheirMessages() {
        // A client error keeps the exception's own message.
        assertEquals("HTTP 404 Not Found", messageForCmsLoad("404"));
        assertEquals(context.getString(R.string.no_internet_connection),
                NetworkErrorFactory.handleNetworkError(new SocketTimeoutException("slow"), context, "T", "load"));

        // Nothing listens there any more: a connection error.
        server.stop(0);
        // The status 200 does not matter here: the refused connection maps to the no-response
        // message.
        assertEquals(context.getString(R.string.server_no_response), messageForCmsLoad("200"));
        assertEquals("odd", NetworkErrorFactory.handleNetworkError(new IllegalStateException("odd"), context, "T", "load"));
    }

    private String messageForCmsLoad(String status) {
        // materialize() turns the failure into a notification, so toBlocking().first() returns it
        // instead of throwing, and getThrowable takes the error out of it.
        Throwable error = AndroidApplication.getApplicationComponent().apiAdapter()
                .getProductionCms("auth", status).materialize().toBlocking().first().getThrowable();
        return NetworkErrorFactory.handleNetworkError(error, context, "T", "load");
    }
}
