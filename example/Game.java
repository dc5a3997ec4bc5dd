package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import backend.SdkBackend;
import com.DalreRio.sdk.bridge.unity.BridgeUnityActivity;
import com.DalreRio.sdk.bridge.unity.U3dBridge;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's part: brings the app up as Android would, calls U3dBridge as the C# scripts do, taps as a player does. */
public class Game {
    static final String REMOTE_CONFIG = "example/remoteconfig.properties";
    public final SdkBackend backend;
    public final ActivityController<BridgeUnityActivity> controller;
    public final BridgeUnityActivity activity;
    private ShadowActivity.PermissionsRequest answered;

    private Game(SdkBackend backend, ActivityController<BridgeUnityActivity> controller) {
        this.backend = backend;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Needs @LazyApplication(ON) on the running class, so the SDK points at the backend before the Application starts. */
    public static Game start() throws Exception {
        SdkBackend backend = SdkBackend.pointSdkAtIt();
        if (System.getProperty("firebase.remoteconfig") == null && new File(REMOTE_CONFIG).isFile()) {
            System.setProperty("firebase.remoteconfig", REMOTE_CONFIG);
        }
        Application app = RuntimeEnvironment.getApplication(); // creates DalrerioApplication from the manifest
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked);
        Game game = new Game(backend, Robolectric.buildActivity(BridgeUnityActivity.class).setup());
        game.settle();
        return game;
    }

    /** Calls the U3dBridge method of that name; String arguments are converted to its parameter types, missing ones are "". */
    public Object call(String name, Object... args) throws Exception {
        for (Method m : U3dBridge.class.getMethods()) {
            if (!m.getName().equals(name) || m.getDeclaringClass() != U3dBridge.class) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String s = i < args.length ? String.valueOf(args[i]) : "";
                values[i] = types[i] == int.class ? Integer.valueOf(s) : types[i] == boolean.class ? Boolean.valueOf(s) : s;
            }
            return m.invoke(U3dBridge.getInstance(), values);
        }
        throw new NoSuchMethodException("U3dBridge." + name);
    }

    /** A player's tap on the view with that id name, in the open dialog or the activity. */
    public boolean tap(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        if (v == null) v = activity.findViewById(id);
        return v != null && v.performClick();
    }

    /** Runs the main looper with the clock following real time until nothing has happened for 1.5 s (at most 30 s); returns the messages Unity got. */
    public List<String> settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<String> got = new ArrayList<>();
        long start = System.currentTimeMillis(), last = start, quietSince = start;
        while (last - quietSince < 1500 && last - start < 30000) {
            long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            boolean busy = !main.isIdle() || answerPermissions();
            main.idle();
            List<String> m = UnityPlayer.takeMessages();
            got.addAll(m);
            if (busy || !m.isEmpty()) quietSince = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return got;
    }

    // The player allows what the SDK asks for.
    private boolean answerPermissions() {
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        if (r == null || r == answered) return false;
        answered = r;
        shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        return true;
    }

    /** Splits "name arg arg ..." at spaces/tabs; a JSON object or array counts as one argument, "" is an empty one. */
    public static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
                continue;
            }
            int j = i, depth = 0;
            boolean quoted = false;
            for (; j < n; j++) {
                char c = line.charAt(j);
                if (quoted) {
                    if (c == '\\') j++;
                    else if (c == '"') quoted = false;
                } else if (c == '"' && depth > 0) quoted = true;
                else if (c == '{' || c == '[') depth++;
                else if (c == '}' || c == ']') depth--;
                else if (depth <= 0 && Character.isWhitespace(c)) break;
            }
            String arg = line.substring(i, j);
            out.add(arg.equals("\"\"") ? "" : arg);
            i = j;
        }
        return out;
    }
}
