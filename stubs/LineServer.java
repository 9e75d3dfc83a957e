/*
 * Stand-in for the line-based text server that the text console (MainActivity) talks to: a TCP
 * server on 127.0.0.1:1111. It prints each line a client sends and sends it back to that client,
 * and sends each line typed on its own standard input to every connected client.
 *
 * Usage: java stubs/LineServer.java [PORT]
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineServer {
    static final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1111;
        Thread typed = new Thread(() -> {
            try {
                BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = stdin.readLine()) != null) {
                    for (PrintWriter client : clients) {
                        client.println(line);
                    }
                }
            } catch (IOException e) {
                System.out.println("standard input: " + e.getMessage());
            }
        });
        typed.setDaemon(true);
        typed.start();
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("line server on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        String peer = socket.getRemoteSocketAddress().toString();
        System.out.println("connected: " + peer);
        try (Socket s = socket) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            clients.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(peer + ": " + line);
                out.println(line);
            }
            clients.remove(out);
        } catch (IOException e) {
            System.out.println(peer + ": " + e.getMessage());
        }
        System.out.println("closed: " + peer);
    }
}
