/*
 * Connects to a line-based text socket server on the same device, sends the typed text as one
 * line, and prepends each received line to a text view. Connect, send and disconnect each queue a
 * Runnable on ThreadPoolManager. The runnables share the socket, printWriter and in fields:
 * connectService sets them and the others use them; a send with no open socket connects first. The
 * connect task then queues the receive loop, which runs until the server closes or a read throws.
 */
package com.renvaza.hptmtp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaza.hptmtp.R;
import com.renvaza.hptmtp.utils.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Loopback host, so the server must listen on this same device at the port below.
     */
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 1111;

    private Button mBtnSend, mBtnConnect, mBtnDisconnect;
    private EditText mEditText;
    private TextView mTextView;

    /**
     * Written by connectService on a pool task and read by the send and disconnect tasks and by
     * the guards below; all three stay null until the first connect runs.
     */
    private Socket socket;
    private PrintWriter printWriter;
    private BufferedReader in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findView();

        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the connection when the screen is destroyed is queued on the pool rather than
        // done on this thread.
        disconnect();
    }

    private void findView() {
        mBtnSend = findViewById(R.id.btn_send);
        mEditText = findViewById(R.id.editText);
        mTextView = findViewById(R.id.tv_receive);
        mBtnConnect = findViewById(R.id.button);
        mBtnDisconnect = findViewById(R.id.button2);
    }

    private void setListener() {
        mBtnSend.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        mBtnDisconnect.setOnClickListener(this);
    }

    public void connect() {
        // Queues a connect only if there is no socket yet, it has never connected or it was closed.
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            ThreadPoolManager.getInstance().addTask(new connectService());
        }
    }

    public void send(String sendMsg) {
        // A null message is dropped, while an empty EditText still queues an empty line.
        if (sendMsg != null) {
            ThreadPoolManager.getInstance().addTask(new sendService(sendMsg));
        }
    }

    public void disconnect() {
        if (socket != null && socket.isConnected()) {
            ThreadPoolManager.getInstance().addTask(new disconnectService());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnSend) {
            send(mEditText.getText().toString());
        } else if (view == mBtnConnect) {
            connect();
        } else if (view == mBtnDisconnect) {
            disconnect();
        }
    }

    private class disconnectService implements Runnable {
        @Override
        public void run() {
            try {
                // Both directions are shut down before the writer, reader and socket are closed.
                // The first step that throws skips the rest and is only logged.
                socket.shutdownInput();
                socket.shutdownOutput();
                printWriter.close();
                in.close();
                socket.close();
                Log.e(TAG, "socket disconnect succful:" + socket.isConnected());
            } catch (Exception e) {
                Log.e(TAG, "disconnectService:" + e.getMessage());
            }
        }
    }

    private class connectService implements Runnable {
        @Override
        public void run() {
            try {
                socket = new Socket(HOST, PORT);
                Log.e(TAG, "socket connect succful:" + socket.isConnected());

                // With this 60000 ms read timeout, a readLine that waits that long throws
                // SocketTimeoutException, an IOException, which ends receiveMsg's loop.
                socket.setSoTimeout(60000);
                // autoFlush is true, so each println in sendService is flushed at once. Both
                // streams use UTF-8, so sent and received text share one charset.
                printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // The read loop runs on a pool task of its own, so a send that connected first writes
                // its line at once.
                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        receiveMsg();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "connectService:" + e.getMessage());
            }
        }
    }

    private class sendService implements Runnable {
        private String msg;

        sendService(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            // If there is no socket yet, or it is closed or never connected, a connect is run
            // directly on this task instead of being queued.
            if (socket == null || socket.isClosed() || !socket.isConnected()) {
                new connectService().run();
            }
            printWriter.println(msg);
        }
    }

    private void receiveMsg() {
        while (true) {
            try {
                // readLine returns one line without its terminator, or null once the server has
                // closed the connection, which ends the loop.
                String receiveMsg = in.readLine();
                if (receiveMsg == null) {
                    break;
                } else {
                    Log.d(TAG, "receiveMsg:" + receiveMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread through runOnUiThread, with the newest line on
                            // top. For example, receiving "a" then "b" shows "b", a blank line,
                            // then "a".
                            mTextView.setText(receiveMsg + "\n\n" + mTextView.getText());
                        }
                    });
                }
            } catch (IOException e) {
                Log.e(TAG, "receiveMsg: ");
                e.printStackTrace();
                // Any IOException, including a read timeout or a closed socket, ends the receive
                // loop and its task with it.
                break;
            }
        }
    }
}
