/*
 * Connects as a TCP client to the host and port from WebConfig, reads 20-byte CAN frames from that
 * socket, and hands each one to the CanInfoManager singleton before posting the updated CanInfo on
 * the default EventBus. Binding or starting the service launches the reader thread, and onDestroy
 * closes the socket and interrupts the threads. sendCanData builds a 20-byte outgoing frame ending
 * in an XOR check byte, writes it on a thread of its own and reports the outcome to the caller's
 * Handler. The MyApp connection flag goes true while frames are read and false when reading ends
 * or the connect fails.
 */
package com.renvaza.hptmtp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renvaza.hptmtp.MyApp;
import com.renvaza.hptmtp.controller.CanInfoManager;
import com.renvaza.hptmtp.utils.BinaryUtils;
import com.renvaza.hptmtp.utils.WebConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class SocketServerService extends Service {
    private String mTag = "SocketServerService";
    private MyBinder mMyBinder;
    /**
     * Guards the reader loop; startServerAsync sets it and stopServerAsync clears it.
     */
    private boolean isEnable;
    private Thread mStartSocketThread;
    private Thread mSendDataThread;
    /**
     * Shared by the reader thread, sendCanData and stopServerAsync; null before the first connect
     * and after a stop.
     */
    private Socket socket;
    private WebConfig webConfig;

    public SocketServerService() {
        mMyBinder = new MyBinder();
    }

    public class MyBinder extends Binder {
        public SocketServerService getServiceInstance() {
            return SocketServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a new reader thread and connection attempt, as each onStartCommand does
        // too.
        startServerAsync();
        return mMyBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind and onStartCommand, so webConfig exists by the time any
        // reader thread calls doSocketProcSync.
        webConfig = new WebConfig();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServerAsync();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopServerAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startServerAsync() {
        isEnable = true;
        mStartSocketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doSocketProcSync();
            }
        });
        mStartSocketThread.start();
    }


    public void stopServerAsync() throws IOException {
        // Does nothing once already stopped, so calling it twice only runs the shutdown once.
        if (isEnable) {
            isEnable = false;
            // Closing the socket makes a read blocked in onAcceptRemotePeer throw, which ends the
            // reader thread; interrupting a thread does not unblock a plain socket read.
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (mStartSocketThread != null) {
                mStartSocketThread.interrupt();
                mStartSocketThread = null;
            }
            if (mSendDataThread != null) {
                mSendDataThread.interrupt();
                mSendDataThread = null;
            }
        }
    }

    private void doSocketProcSync() {
        try {
            // Connects once per reader thread with no retry, so after a failed connect the app
            // stays marked disconnected until the service is bound or started again.
            socket = new Socket(webConfig.getIp(), webConfig.getPort());
            // onAcceptRemotePeer returns only at end of stream or on error; the connection is then
            // closed and the app marked disconnected, as when the connect fails.
            while (isEnable) {
                // A socket created by this constructor is already connected, so this branch runs
                // on the first pass and the break ends the loop after one connection.
                if (socket != null && socket.isConnected() && !socket.isClosed()) {
                    ((MyApp) getApplication()).setSocketConnected(true);
                    InputStream isRead = socket.getInputStream();
                    onAcceptRemotePeer(isRead);
                    // Closing the socket's stream closes the socket.
                    isRead.close();
                    break;
                }
            }
            ((MyApp) getApplication()).setSocketConnected(false);
        } catch (IOException e) {
            Log.e(mTag + "doSocketProcSync", e.getMessage());
            ((MyApp) getApplication()).setSocketConnected(false);
        }
    }

    private void onAcceptRemotePeer(InputStream isRead) {
        try {
            // Only bytes 4 to 7, the CAN id, and bytes 8 to 15, the data, are decoded; the first
            // four and last four bytes of each frame are skipped.
            byte[] buffer = new byte[8 + 8 + 4];
            // read may return fewer than 20 bytes, so reads fill the buffer up to the frame's end
            // and a frame is decoded only once all 20 bytes are in.
            int filled = 0;
            int count;
            while ((count = isRead.read(buffer, filled, buffer.length - filled)) != -1) {
                filled += count;
                if (filled < buffer.length) {
                    continue;
                }
                // Resetting filled before decoding makes the next read start a new frame at offset
                // 0.
                filled = 0;
                // With the mask below, an id of 0x181 passes unchanged while 0x881 becomes 0x081.
                int canId = BinaryUtils.byte2S32BigEndian(buffer[4], buffer[5], buffer[6], buffer[7]);
                // 只保留CanID的低11位作为真正的ID
                canId = 0x7ff & canId;
                byte[] data = new byte[8];
                for (int i = 8; i < 16; i++) {
                    data[i - 8] = buffer[i];
                }
                CanInfoManager.getInstance().setCanInfoContent(canId, data);
                // Posts the shared CanInfo object itself, so subscribers see any later changes
                // made to that same instance.
                EventBus.getDefault().post(CanInfoManager.getInstance().getCanInfo());
            }
        } catch (IOException e) {
            Log.e(mTag + "onAcceptRemotePeer", e.getMessage());
            e.printStackTrace();
        }
    }

    public void sendCanData(final int CobID, final int len, long data, Handler handler, int requestCode) {
        // Layout: 0xFE 0xFD header, a zero byte, the length, the COB-ID big-endian in bytes 4 to
        // 7, data in 8 to 15, zeros in 16 to 18, and a check byte in 19.
        byte[] bytes = new byte[0x14];
        bytes[0] = (byte) 0xFE;
        bytes[1] = (byte) 0xFD;
        bytes[2] = (byte) 0x00;
        bytes[3] = (byte) len;
        bytes[4] = (byte) (CobID >> 24 & 0xFF);
        bytes[5] = (byte) (CobID >> 16 & 0xFF);
        bytes[6] = (byte) (CobID >> 8 & 0xFF);
        bytes[7] = (byte) (CobID & 0xFF);

        for (int i = 0; i < 8; i++) {
            // Data goes out least significant byte first: data 0x0102 puts 0x02 in byte 8 and 0x01
            // in byte 9.
            bytes[8 + i] = (byte) (data >> 8 * i & 0xff);
        }
        bytes[16] = (byte) 0x00;
        bytes[17] = (byte) 0x00;
        bytes[18] = (byte) 0x00;
        // Byte 19 becomes the XOR of bytes 0 through 18, so XORing all 20 bytes of a frame gives
        // zero.
        bytes[19] = bytes[0];
        for (int i = 1; i < 19; i++) {
            bytes[19] = (byte) (bytes[19] ^ bytes[i]);
        }
        // One Message per call, sent once: the reply, or the error report below.
        final Message message = handler.obtainMessage();
        // 发数据前判断socket连接状态
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            // what 111 tells the handler that no frame went out; the write-failure path below
            // reports the same code.
            message.what = 111;
            handler.sendMessage(message);
            return;
        }
        // Each call writes its frame once on a thread of its own.
        mSendDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataOutputStream ops = new DataOutputStream(socket.getOutputStream());
                    ops.write(bytes);
                    ops.flush();
                    // Reply text is the COB-ID in hex right-aligned in eight columns, then the
                    // first len data bytes; CobID 0x181, len 2, data 0x0102 gives "     181  02
                    // 01".
                    String str = String.format("%8X ", CobID);
                    for (int i = 0; i < len; i++) {
                        str = str + String.format(" %02X", bytes[8 + i]);
                    }
                    message.what = requestCode;
                    message.obj = str;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    Log.e(mTag + "sendCanData", e.getMessage());
                    e.printStackTrace();
                    message.what = 111;
                    handler.sendMessage(message);
                }
            }
        });
        mSendDataThread.start();

    }
}
