/*
 * Tests the text console screen against a plain server socket on loopback port 1111, the port the
 * screen is expected to connect to. The first test connects with one button, exchanges UTF-8
 * lines, disconnects with another button and connects again. The second test sends before
 * connecting. receiving looks through thread stacks to tell whether the receive loop has ended.
 */
package com.renvaza.hptmtp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.renvaza.hptmtp.Host;
import com.renvaza.hptmtp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Whether a thread is still in the console's receive loop. */
    private static boolean receiving() {
        // The check matches the method name receiveMsg on any live thread's stack, so renaming
        // that method would make it never find the loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("receiveMsg")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sendsLinesShowsRepliesNewestFirstDisconnectsAndConnectsAgain() throws Exception {
        // The five-second timeouts make a missing connection or reply fail the test instead of
        // blocking it.
        try (ServerSocket server = new ServerSocket(1111, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            MainActivity console = Robolectric.buildActivity(MainActivity.class).setup().get();
            console.findViewById(R.id.button).performClick();
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                // The 200 ms loop lets work posted to the main thread by the connect run before
                // any lines are sent.
                Host.loop(200);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                for (String line : new String[]{"first", "第二"}) {
                    ((EditText) console.findViewById(R.id.editText)).setText(line);
                    console.findViewById(R.id.btn_send).performClick();
                    // Each line must reach the server unchanged, including the non-ASCII one,
                    // which is read here as UTF-8.
                    assertEquals(line, in.readLine());
                    out.println(line);
                }
                TextView received = console.findViewById(R.id.tv_receive);
                // Replies are shown newest first, each followed by a blank line.
                Host.waitFor(() -> received.getText().toString().equals("第二\n\nfirst\n\n"));

                console.findViewById(R.id.button2).performClick();
                // readLine returns null only at end of stream, so this proves the disconnect
                // button closed the screen's socket.
                assertNull(in.readLine());
            }
            Host.loop(100);
            console.findViewById(R.id.button).performClick();
            // Accepting a new connection after the second connect click shows that the screen can
            // connect again.
            server.accept().close();
        }
    }

    @Test
    public void sendBeforeConnectConnectsSendsAndStopsReadingWhenTheServerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(1111, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            MainActivity console = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) console.findViewById(R.id.editText)).setText("hello");
            console.findViewById(R.id.btn_send).performClick();
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                assertEquals("hello", new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine());
            }
            // Leaving the try block closed the server's end of the socket; the test then waits
            // until no thread is still inside receiveMsg.
            Host.waitFor(() -> !receiving());
        }
    }
}
