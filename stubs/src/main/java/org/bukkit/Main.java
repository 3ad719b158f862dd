// The start of the stand-in server (see README.md): one op player runs each line of standard input as a command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;

public class Main {

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.start();
        Player player = server.join("Steve", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            server.dispatchCommand(player, line);
            server.tick();
            player.messages.forEach(m -> System.out.println(m.replaceAll("§.", "")));
            player.messages.clear();
        }
        server.stop();
    }
}
