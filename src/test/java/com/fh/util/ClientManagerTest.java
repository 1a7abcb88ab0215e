/*
 * Tests ClientManager's line-based JSON client against a loopback ServerSocket that plays the
 * device. One test runs a full access request and answer; the other shows that a request sent with
 * no connection fails. Callbacks are collected into lists and delivered by idling the main looper.
 * tearDown releases the shared client and manager after every test, so each test starts with no
 * link.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientManagerTest {
    private final List<Integer> states = new ArrayList<>();
    private final List<Integer> responses = new ArrayList<>();
    /**
     * Volatile because the peer thread writes it and the test thread reads it once the response
     * has arrived.
     */
    private volatile JSONObject request;

    @After
    public void tearDown() {
        ClientManager.getClient().release();
        ClientManager.release();
    }

    /** A drone on 127.0.0.1 answers the access request; errno 0 reaches the SendResponse as 1. */
    @Test
    public void accessRequestIsAnsweredByTheDevice() throws Exception {
        // Port 0 picks a free port, with a backlog of 1, bound to loopback only.
        final ServerSocket drone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = drone.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // The client sends each request as one JSON line, so a single readLine gets
                    // the whole request.
                    request = new JSONObject(in.readLine());
                    OutputStream out = s.getOutputStream();
                    // The reply echoes the request's seq and topic, and uses errno 0.
                    out.write(("{\"seq\":" + request.getInt("seq") + ",\"topic\":\"APP_ACCESS\",\"errno\":0}\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // Blocks until the client sends another line or closes, so the socket stays
                    // open while the reply is processed.
                    in.readLine();
                } catch (Exception ignored) {
                }
            }
        });
        peer.start();
        ClientManager.getClient().registerConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onStateChanged(Integer code) {
                states.add(code);
            }
        });
        // Connects with a 2000 ms timeout; true means the TCP link is up.
        assertTrue(ClientManager.getClient().connect("127.0.0.1", drone.getLocalPort(), 2000));
        ClientManager.getClient().tryToAccessDevice("12", new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                responses.add(code);
            }
        });
        long end = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s, idling the main looper every 10 ms so the response callback can be
        // delivered.
        while (responses.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first state reported after connecting is 0.
        assertEquals(0, (int) states.get(0));
        assertEquals("APP_ACCESS", request.getString("topic"));
        // The version argument travels as params.ver in the request.
        assertEquals("12", request.getJSONObject("params").getString("ver"));
        assertEquals(1, (int) responses.get(0));
        drone.close();
    }

    @Test
    public void requestWithoutLinkFails() {
        // No connect happens in this test, so after idling the request reports -1.
        ClientManager.getClient().tryToTakePhoto(new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                responses.add(code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, (int) responses.get(0));
    }
}
