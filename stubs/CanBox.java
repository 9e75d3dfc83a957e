/*
 * Stand-in for the CAN-to-Wi-Fi box, for running the app on this machine: a TCP server on a loopback
 * port. To each connection it sends the frames of a text file (one a line: CAN id in hex, then up to
 * 8 data bytes in hex; '#' starts a comment) as 20-byte frames: FE FD 00 len, id as 4 bytes most
 * significant first, 8 data bytes, 00 00 00, XOR of bytes 0-18. It prints each 20-byte frame that the
 * app sends as "id  b0 b1 ...", and says so when the header or the XOR is wrong. A connection stays
 * open until the app closes it.
 *
 * Usage: java stubs/CanBox.java PORT FRAMES_FILE
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CanBox {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        byte[] frames = readFrames(args[1]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("CAN box on 127.0.0.1:" + port + ", " + frames.length / 20 + " frames to send");
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, frames)).start();
            }
        }
    }

    static byte[] readFrames(String file) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            if (fields[0].isEmpty()) {
                continue;
            }
            int id = Integer.parseInt(fields[0], 16);
            byte[] frame = new byte[20];
            frame[0] = (byte) 0xFE;
            frame[1] = (byte) 0xFD;
            frame[3] = (byte) (fields.length - 1);
            for (int i = 0; i < 4; i++) {
                frame[4 + i] = (byte) (id >> (24 - 8 * i));
            }
            for (int i = 1; i < fields.length && i <= 8; i++) {
                frame[7 + i] = (byte) Integer.parseInt(fields[i], 16);
            }
            frame[19] = xor(frame);
            frames.write(frame);
        }
        return frames.toByteArray();
    }

    static byte xor(byte[] frame) {
        byte x = 0;
        for (int i = 0; i < 19; i++) {
            x ^= frame[i];
        }
        return x;
    }

    static void serve(Socket socket, byte[] frames) {
        String peer = socket.getRemoteSocketAddress().toString();
        System.out.println("connected: " + peer);
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write(frames);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] frame = new byte[20];
            while (true) {
                in.readFully(frame);
                int id = ((frame[4] & 0xFF) << 24) | ((frame[5] & 0xFF) << 16) | ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
                StringBuilder text = new StringBuilder(String.format("%X ", id));
                for (int i = 8; i < 16; i++) {
                    text.append(String.format(" %02X", frame[i]));
                }
                if ((frame[0] & 0xFF) != 0xFE || (frame[1] & 0xFF) != 0xFD || frame[2] != 0) {
                    text.append("  (wrong header)");
                }
                if (frame[19] != xor(frame)) {
                    text.append("  (wrong XOR)");
                }
                System.out.println(text);
            }
        } catch (EOFException e) {
            System.out.println("closed: " + peer);
        } catch (IOException e) {
            System.out.println("closed: " + peer + ": " + e.getMessage());
        }
    }
}
