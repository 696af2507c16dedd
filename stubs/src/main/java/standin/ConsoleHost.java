// Stand-in host: the runnable console server: java -jar ...-server.jar <plugin jar> [server folder, default ./run].
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class ConsoleHost {
    private ConsoleHost() { }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -jar zalmera-host-standin-1.21-server.jar <plugin jar> [server folder, default ./run]");
            System.exit(2);
        }
        File jar = new File(args[0]);
        if (!jar.isFile()) {
            System.err.println("no such plug-in jar: " + jar);
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start(new File(args.length > 1 ? args[1] : "run"), jar, true);
        server.host().setOutput(out::println, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Unlike a Bukkit server, where stop is a command, this word is caught here and never
            // reaches dispatchCommand or any plug-in.
            if (line.strip().equals("stop")) break;
            server.line(line);
        }
        server.stop();
        out.flush();
        System.exit(0);
    }
}
