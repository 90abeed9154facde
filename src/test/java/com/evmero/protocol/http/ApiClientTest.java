/*
 * Tests ApiClient against a local FirmwareServer serving files from a temporary folder. The client
 * finds the server through the system property "evmero.api.httpBaseUrl", which setUp sets and
 * tearDown clears. Each test gets a fresh folder holding device 7's versions 1.9 (one byte) and
 * 1.10 (2500 random bytes). The expected answer names 1.10, although a string comparison of the
 * two names would rank it below 1.9. The download can be checked byte for byte against the random
 * bytes.
 */
package com.evmero.protocol.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmero.protocol.listener.oad.OnDownLoadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ApiClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FirmwareServer server;
    private final byte[] firmware = new byte[2500];

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("firmware");
        new File(folder, "7").mkdir();
        // Seed 1 gives the same firmware bytes on every run, so a failure reproduces.
        new Random(1).nextBytes(firmware);
        Files.write(new File(folder, "7/1.9").toPath(), new byte[1]);
        Files.write(new File(folder, "7/1.10").toPath(), firmware);
        // baseUrl() is read only after construction, so the URL the tests use is whatever address
        // the server ends up serving on.
        server = new FirmwareServer(folder, 0);
        // Each test builds its clients after this line, so they see the local server's URL.
        System.setProperty("evmero.api.httpBaseUrl", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps it from leaking into other tests running in the same JVM.
        System.clearProperty("evmero.api.httpBaseUrl");
    }

    @Test
    public void getAndPostSendTheirParametersAndReturnTheBody() {
        // The file URL is the base URL with "api/" replaced by "files/7/1.10"; the download test
        // reaches the file with the same rewrite.
        String expected = "{\"version\":\"1.10\",\"url\":\"" + server.baseUrl().replace("api/", "files/7/1.10") + "\"}";
        ApiClient client = new ApiClient(true);
        assertEquals(expected, client.get("firmware", Collections.singletonMap("deviceNumber", "7")));

        List<Object> answers = new ArrayList<>();
        String posted = client.post("firmware", Collections.singletonMap("deviceNumber", "7"),
                (code, json) -> { answers.add(code); answers.add(json); });
        assertEquals(expected, posted);
        // The callback has already run when post returns, with status 200 first and then the same
        // body that post returned.
        assertEquals(List.of(200, expected), answers);
    }

    @Test
    public void failedRequestsReturnNullAndPostReportsTheStatus() {
        ApiClient client = new ApiClient(true);
        // Device 8 has no folder, so the request fails. get returns null without the status, while
        // post passes 404 and a null body to its callback.
        assertNull(client.get("firmware", Collections.singletonMap("deviceNumber", "8")));
        List<Object> answers = new ArrayList<>();
        assertNull(client.post("firmware", Collections.singletonMap("deviceNumber", "8"),
                (code, json) -> { answers.add(code); answers.add(json); }));
        assertEquals(Arrays.asList(404, null), answers);
    }

    @Test
    public void downloadFileWritesTheFileAndReportsProgress() throws Exception {
        File target = new File(tmp.getRoot(), "download");
        List<Float> progress = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        new ApiClient(true).downloadFile(server.baseUrl().replace("api/", "files/7/1.10"), target.getPath(),
                new OnDownLoadListener() {
                    @Override
                    public void onProgress(float p) {
                        progress.add(p);
                    }

                    @Override
                    public void onFinish() {
                        finished.add("finish");
                    }
                });
        assertArrayEquals(firmware, Files.readAllBytes(target.toPath()));
        // At least three progress calls, the last exactly 1, show progress is reported as a
        // fraction of the 2500 bytes.
        assertTrue(progress.size() >= 3);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertEquals(List.of("finish"), finished);
    }
}
