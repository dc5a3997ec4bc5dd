/*
 * Plays the game from a script inside Robolectric's sandbox: run starts the app once through
 * Game.start, then reads UTF-8 lines from standard input until it ends. Each line is split with
 * Game.split; blank lines and lines whose first word starts with "#" are skipped, "tap ID" taps a
 * view, and any other line becomes a U3dBridge call whose non-null result or failure is printed.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Reads U3dBridge calls from standard input, one per line ("tap ID" taps a view), and runs them as the game would. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameRun {
    @Test
    public void run() throws Exception {
        Game game = Game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = Game.split(line);
            if (words.isEmpty() || words.get(0).startsWith("#")) continue;
            String name = words.get(0);
            try {
                // A bare "tap" with no id falls through to call("tap"), which looks for a
                // U3dBridge method of that name.
                Object r = name.equals("tap") && words.size() > 1 ? game.tap(words.get(1)) : game.call(name, words.subList(1, words.size()).toArray());
                if (r != null) System.out.println(name + " -> " + r);
            } catch (Exception e) {
                // A failure inside the invoked bridge method arrives wrapped, so its cause is
                // printed when there is one.
                System.out.println(name + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Settles after failed lines too, so the queued work and Unity messages of one line
            // are drained before the next is read.
            game.settle();
        }
    }
}
