package t7;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A TCP connection to the game server. open() runs on its own thread, so send, receive and close
 * first wait for it to finish. The system property yagenius.game.host, when set, replaces the
 * server address (runs and tests point it at this machine).
 */
public class SocketConnection {
    public String host;
    public int port, id;
    public Socket socket;
    public CountDownLatch opened = new CountDownLatch(1);

    public SocketConnection(String host, int port, int id) {
        // When the property is set, it takes the place of the passed host.
        this.host = System.getProperty("yagenius.game.host", host);
        this.port = port;
        this.id = id;
    }

    public void open() throws IOException {
        try {
            Socket s = new Socket();
            // Gives up connecting after 5 seconds.
            s.connect(new InetSocketAddress(host, port), 5000);
            // Set only on success, so a null socket marks a failed open.
            socket = s;
        } finally {
            // Counted down even on failure, so waiting calls are released at once instead of
            // timing out.
            opened.countDown();
        }
    }

    public Socket awaitOpen() throws IOException {
        try {
            // Waits at most 10 seconds; if it ends with no socket, an IOException follows.
            opened.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
        if (socket == null) {
            throw new IOException("connection " + id + " to " + host + ":" + port + " is not open");
        }
        return socket;
    }

    public void send(byte[] data) throws IOException {
        awaitOpen().getOutputStream().write(data);
    }

    // One message is what one read gives.
    public String receive() throws IOException {
        byte[] buffer = new byte[1024];
        // Reads at most 1024 bytes, so a longer answer is split across calls.
        int count = awaitOpen().getInputStream().read(buffer);
        if (count < 0) {
            throw new IOException("connection " + id + " closed by the server");
        }
        return new String(buffer, 0, count, StandardCharsets.UTF_8);
    }

    public void close() {
        try {
            awaitOpen().close();
        } catch (IOException e) {
            Log.d("SOCKET", "close: " + e.getMessage());
        }
    }
}
