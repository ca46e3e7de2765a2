/*
 * Shows one row per given domain, first as "checking" and then as the result of resolving the host
 * and opening a TCP connection to it. start packs the domains into the intent. onCreate builds the
 * rows in the same order as the domains and starts one background thread. That thread checks the
 * domains one after another and posts each outcome to the row at the same index. check catches
 * every exception and turns it into a "failed" line, so a bad entry never stops the rows after it.
 */
package com.obsarex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Checks each detection domain (name lookup, then a TCP connect) and lists the outcome per domain. */
public class NetworkDetectionActivity extends AppCompatActivity {
    private static final String EXTRA_DOMAINS = "domains";
    /**
     * Used when the entry names no port: URI reports -1 for a missing port, so a bare "host" entry
     * is checked on 443.
     */
    private static final int DEFAULT_PORT = 443;
    /**
     * Upper bound in milliseconds for the TCP connect; past it connect throws and the row shows a
     * failure.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /** Opens the screen for the domains ("host", "host:port" or a URL); the caller's flag (false) is not needed. */
    public static void start(Context context, List<String> domains, boolean flag) {
        // The intent extra needs an ArrayList, so the list is copied into one; null becomes an
        // empty list, so onCreate always finds a list and then shows no rows.
        context.startActivity(new Intent(context, NetworkDetectionActivity.class)
                .putStringArrayListExtra(EXTRA_DOMAINS, domains == null ? new ArrayList<>() : new ArrayList<>(domains)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_detection);
        LinearLayout list = findViewById(R.id.network_detection_list);
        List<String> domains = getIntent().getStringArrayListExtra(EXTRA_DOMAINS);
        List<TextView> rows = new ArrayList<>();
        // Rows are added in domain order, so rows.get(i) is the row for domains.get(i) in the
        // worker below.
        for (String domain : domains) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_network_detection, list, false);
            row.setText(getString(R.string.network_detection_checking, domain));
            list.addView(row);
            rows.add(row);
        }
        // Lookups and connects block, so they run off the main thread; each row updates when done.
        new Thread(() -> {
            // Domains are checked in sequence, so one slow entry delays the updates of every row
            // after it.
            for (int i = 0; i < domains.size(); i++) {
                String outcome = check(domains.get(i));
                TextView row = rows.get(i);
                // row and outcome are fresh locals on each pass, so each posted update writes to
                // its own row.
                runOnUiThread(() -> row.setText(outcome));
            }
        }, "network-detection").start();
    }

    private String check(String domain) {
        try {
            // A scheme-less entry gets "//" so URI parses it as an authority: "host:8080" becomes
            // "//host:8080", with host "host" and port 8080, instead of being read as scheme
            // "host".
            URI uri = new URI(domain.contains("://") ? domain : "//" + domain);
            String host = uri.getHost();
            // An entry with no usable host, such as an empty one ("//"), lands in the catch below
            // and shows the bad-entry text.
            if (host == null) {
                throw new IllegalArgumentException(getString(R.string.network_detection_bad_entry));
            }
            int port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
            // The time measured covers the name lookup plus the connect, not the connect alone.
            long start = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(host);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
            }
            long elapsed = System.currentTimeMillis() - start;
            return getString(R.string.network_detection_ok, domain, address.getHostAddress(), port, elapsed);
        } catch (Exception e) {
            // Falls back to the exception's simple class name when it has no message, so the row
            // never shows a blank reason.
            return getString(R.string.network_detection_failed, domain, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
    }
}
