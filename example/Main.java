package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the example: Robolectric's runner sets up the Android sandbox that GameRun plays in. */
public class Main {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
