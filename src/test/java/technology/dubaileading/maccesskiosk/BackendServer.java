package technology.dubaileading.maccesskiosk;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in of stubs/backend, found running on 127.0.0.1:443 or started for this JVM.
 * The JVM reaches it through the hosts file and trust store that surefire's argLine names.
 */
public class BackendServer {
    /**
     * Written by the backend process, not by this class, which only reads it.
     */
    private static final Path LOG = Paths.get("target/backend/backend.log");
    private static Process process;

    public static synchronized void ensureRunning() {
        if (listening()) {
            return;
        }
        try {
            new File("target/backend").mkdirs();
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            process = new ProcessBuilder(java, "stubs/backend/Backend.java").redirectErrorStream(true)
                    .redirectOutput(new File("target/backend/console.txt")).start();
            // The started child is destroyed when this JVM exits, so it does not outlive the test
            // run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 600 times at 100 ms, about one minute, stopping as soon as the port
            // answers.
            for (int i = 0; i < 600 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Checked again because the loop also ends by running out of tries.
        if (!listening()) {
            throw new IllegalStateException("backend did not start, see target/backend/console.txt");
        }
    }

    /** The lines the backend printed: what it received. */
    public static List<String> received() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A connection within 200 ms counts as listening; any IOException, whether a timeout or a
     * refusal, counts as not.
     */
    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
