/*
 * Checks AppUpdater's download against a local HTTPS server whose certificate the default HTTPS
 * socket factory trusts, using a 300 KiB fake APK whose SHA-256 gives the expected file name
 * update-<first 16 hex digits>.apk. One test serves the APK and expects it kept, an older update
 * removed and progress events reaching the full size. The others expect bad manifests and URLs to
 * be refused with codes, and bad HTTP answers, sizes, hashes or versions to be rejected with no
 * file left behind.
 */
package eu.quavolia.app;

import static org.junit.Assert.*;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Against an HTTPS server on this machine that answers for updates.example (src/test/resources/hosts). */
public class DownloadTest extends AppTestBase {
    /**
     * The rule starts the server before each test, giving it a free port, and shuts it down after.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    final byte[] apk = new byte[300 * 1024];
    String sha256;
    File file;

    @Before
    public void serve() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("updates.example").build();
        // false serves TLS directly rather than as a CONNECT proxy tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // HttpsURLConnection then trusts this certificate, which names updates.example, so TLS and
        // host checks pass for that name; the default stays set for later tests in the same JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        apk[7] = 42; // unlike the zeros that fail sha256
        // Signum 1 reads the digest as unsigned and %064x pads it to 64 lowercase hex digits,
        // keeping any leading zeros.
        sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        // Only the first 16 of the 64 hex digits go into the name.
        file = new File(updates, "update-" + sha256.substring(0, 16) + ".apk");
    }

    Object download(String path, String hash, long size) throws Exception {
        // The port is the server's own, and size is passed as a long.
        return call("download", "url", "https://updates.example:" + server.getPort() + path, "sha256", hash, "size", size);
    }

    @Test
    public void downloadKeepsTheCheckedApkAndReportsProgress() throws Exception {
        // An older file with the same naming pattern; a good download must delete it.
        File old = new File(updates, "update-0000000000000000.apk");
        old.createNewFile();
        // One version code above the build's and signed "ours", so version and signer checks pass.
        archive(file, "eu.quavolia.app", BuildConfig.VERSION_CODE + 1, "ours");
        List<JSObject> progress = new CopyOnWriteArrayList<>();
        // Each progress event resolves this same call again, so the list gathers every event in
        // order; the list type allows adds from another thread.
        activity.call("AppUpdater", "addListener", new PluginCall(new JSObject().put("eventName", "progress"), (event, code) -> progress.add(event)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        // The upper-case hash shows the hash comparison ignores case.
        JSObject result = (JSObject) download("/app/x.apk", sha256.toUpperCase(), apk.length);
        assertEquals(true, result.getBoolean("ok"));
        assertEquals(file.getName(), result.getString("file"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertFalse(old.exists());
        // Only the last event is checked: it must reach the full 307200 bytes as both received and
        // total.
        JSObject last = progress.get(progress.size() - 1);
        assertEquals(apk.length, last.getLong("received"));
        assertEquals(apk.length, last.getLong("total"));
    }

    @Test
    public void downloadRejectsABadManifestOrUrl() throws Exception {
        // 63 hex digits, size 0 and one byte over 200 MiB (209715201) all give bad_manifest.
        assertEquals("bad_manifest", download("/app/x.apk", sha256.substring(1), apk.length));
        assertEquals("bad_manifest", download("/app/x.apk", sha256, 0));
        assertEquals("bad_manifest", download("/app/x.apk", sha256, 200L * 1024 * 1024 + 1));
        // Plain http, a host other than updates.example, a path outside /app/ and a name not
        // ending in .apk all give url_not_allowed.
        assertEquals("url_not_allowed", call("download", "url", "http://updates.example/app/x.apk", "sha256", sha256, "size", 1));
        assertEquals("url_not_allowed", call("download", "url", "https://localhost/app/x.apk", "sha256", sha256, "size", 1));
        assertEquals("url_not_allowed", download("/other/x.apk", sha256, apk.length));
        assertEquals("url_not_allowed", download("/app/x.zip", sha256, apk.length));
    }

    @Test
    public void downloadRejectsBadAnswersAndKeepsNoFile() throws Exception {
        // The target name parses with the build's own version code, so the one answer that passes
        // size and hash still ends as not_newer.
        archive(file, "eu.quavolia.app", BuildConfig.VERSION_CODE, "ours");
        Object[][] answers = {
            {new MockResponse().setResponseCode(404), "http_404"},
            {new MockResponse().setResponseCode(302).setHeader("Location", "/app/y.apk"), "http_302"},
            {new MockResponse().setBody(new Buffer().write(apk).writeByte(0)), "size"},
            {new MockResponse().setBody(new Buffer().write(apk, 1, apk.length - 1)), "size"},
            {new MockResponse().setBody(new Buffer().write(new byte[apk.length])), "sha256"},
            {new MockResponse().setBody(new Buffer().write(apk)), "not_newer"},
        };
        for (Object[] answer : answers) {
            server.enqueue((MockResponse) answer[0]);
            assertEquals(answer[1], download("/app/x.apk", sha256, apk.length));
            // After every rejection the folder must be empty, with not even a partial download
            // left.
            assertEquals(0, updates.list().length);
        }
        // Each answer was fetched exactly once, so no rejection retried and the redirect made no
        // further request.
        assertEquals(answers.length, server.getRequestCount());
    }
}
