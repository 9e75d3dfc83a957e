package com.renvaza.hptmtp;

import com.renvaza.hptmtp.utils.WebConfig;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A CAN box on a loopback port, with the app's settings pointed at it. */
public class TestCanBox implements Closeable {
    private final ServerSocket mServer;
    private Socket mSocket;

    public TestCanBox() throws IOException {
        mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        mServer.setSoTimeout(5000);
        new WebConfig().save("127.0.0.1", mServer.getLocalPort());
    }

    public TestCanBox accept() throws IOException {
        mSocket = mServer.accept();
        mSocket.setSoTimeout(5000);
        return this;
    }

    public void send(int id, int... data) throws IOException {
        mSocket.getOutputStream().write(frame(id, data));
    }

    /** Sends bytes from to to of the given frames. */
    public void write(byte[] frames, int from, int to) throws IOException {
        mSocket.getOutputStream().write(frames, from, to - from);
    }

    /** One 20-byte frame: header, id most significant first, data, XOR of bytes 0-18. */
    public static byte[] frame(int id, int... data) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xFD;
        frame[3] = (byte) data.length;
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (id >> (24 - 8 * i));
        }
        for (int i = 0; i < data.length; i++) {
            frame[8 + i] = (byte) data[i];
        }
        for (int i = 0; i < 19; i++) {
            frame[19] ^= frame[i];
        }
        return frame;
    }

    /** Reads one frame that the app sent. */
    public byte[] read() throws IOException {
        byte[] frame = new byte[20];
        new DataInputStream(mSocket.getInputStream()).readFully(frame);
        return frame;
    }

    @Override
    public void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
        mServer.close();
    }
}
