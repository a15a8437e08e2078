/*
 * Stand-in host (stubs/) for the start: runs the app in Robolectric as a device would start it,
 * with the portal and PA stand-ins on this machine and the launcher pointed at them, and prints
 * what each screen shows. A passenger's taps are played by the host: a movie link in the portal,
 * a passenger announcement, and back in the player. Run it with the README's start command.
 */
package com.velratro.standin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.player.PlayerActivity;
import com.melvotro.geeportalsdk.ui.PaActivity;
import com.velratro.airtimeplayer.R;
import com.velratro.airtimeplayer.ui.MainActivity;
import com.velratro.airtimeplayer.ui.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer();
        PaServer pa = new PaServer();
        portal.trustOnThisJvm();
        String base = portal.httpUrl();
        portal.serve("/airtimeandroid.json", 200, "{\"title\":\"Airtime Player\",\"version\":\"1.0.0\"}")
                .serve("/movies/demo", 200, "{\"asseturl\":\"http://127.0.0.1/media/demo.wvm\","
                        + "\"modular_asset_url\":\"" + base + "media/demo.mpd\","
                        + "\"modular_licenseurl\":\"" + base + "licence\","
                        + "\"returnurl\":\"" + base + "?movie=demo\","
                        + "\"portal_base_url\":\"" + base + "\",\"pa_base_url\":\"" + pa.url() + "\","
                        + "\"clientid\":\"standin\",\"portal\":\"standin\",\"default_language\":\"en\"}");
        Device device = new Device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velratro.airtimeplayer", MainActivity.class.getName())
                .putExtra(MainActivity.EXTRA_PORTAL_URL, base)
                .putExtra(MainActivity.EXTRA_PA_URL, pa.url());
        device.launch(launch);

        PortalActivity portalScreen = device.waitFor(PortalActivity.class);
        WebView webView = portalScreen.findViewById(R.id.webView);
        print("portal screen", "shows " + Shadows.shadowOf(webView).getLastLoadedUrl());
        String link = "geewv://" + portal.httpsAuthority() + "/movies/demo";
        print("passenger", "taps " + link);
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);

        show(device.waitFor(PlayerActivity.class));
        // The app connects to the movie's PA URL once the movie starts: announce until it hears.
        device.waitFor(() -> {
            pa.send("enable");
            return device.top() instanceof PaActivity;
        });
        show(device.top());
        pa.send("disable");
        show(device.waitFor(PlayerActivity.class));
        print("passenger", "presses back");
        device.back();
        device.waitFor(() -> device.top() instanceof MainActivity && text(device.top()).contains("finished"));
        show(device.top());
        pa.stop();
        portal.stop();
    }

    private static void show(Activity activity) {
        print(activity.getClass().getSimpleName(), text(activity));
    }

    private static String text(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void print(String who, String what) {
        System.out.println("[" + who + "] " + what);
    }
}
