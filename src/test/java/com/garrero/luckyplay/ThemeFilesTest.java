/*
 * Tests DownloadManagerPlugin and the file provider against a local HTTP server. Before each test
 * it serves two generated zips on a free port and starts the app; after each test it stops the
 * server. Downloads go through Bridge with a URL and a file name. The tests then check the
 * unpacked themes folder, that the zip was removed, the folder listing, and the error replies for
 * a missing file and for an entry that points outside the folder. The last test reads a shared
 * file back through a content URI.
 */
package com.garrero.luckyplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 7 to 10: theme downloads, their listing and the documents path through the bridge, and file sharing. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFilesTest {

	private HttpServer server;
	private Bridge app;
	private File themes;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which download reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/theme.zip", zip("classic/", "classic/reels.txt", "info.txt"));
		// A single entry whose name climbs one level out of the unpack folder; the test expects
		// the plugin to answer with an unzip error.
		serve("/slip.zip", zip("../x"));
		server.start();
		app = new Bridge(AppStartTest.launcher());
		// The folder the plugin unpacks themes into, under the app's external files folder.
		themes = new File(app.activity.getExternalFilesDir(null), "DynamicDownload/MultilineSlotsExtended/themes");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			// The length is the exact body size; paths with no context, such as /missing.zip, get
			// the server's 404 instead.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** A zip whose entries hold their own names; names ending in "/" are folders. */
	private static byte[] zip(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				// Folders get no data, and every file holds its own name as content, so a test can
				// compare the text it reads back with the entry's path.
				if (!name.endsWith("/")) {
					zip.write(name.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return bytes.toByteArray();
	}

	private String download(String path) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		// Args are [url, file name]; for example "/theme.zip" gives the file name "theme.zip"
		// through substring(1).
		return app.result(app.exec("DownloadManagerPlugin", "downloadFile", "[\"" + url + "\",\"" + path.substring(1) + "\"]"));
	}

	@Test
	public void downloadUnpacksTheThemeThatTheListThenShows() throws Exception {
		// Before any download, the listing reports that no theme exists.
		assertTrue(app.result(app.exec("DownloadManagerPlugin", "listContentOfFolder", "[]")).contains("theme doesn't exist"));

		assertTrue(download("/theme.zip").contains("download and unzip success"));
		assertEquals("classic/reels.txt", new String(Files.readAllBytes(new File(themes, "classic/reels.txt").toPath())));
		assertTrue(new File(themes, "info.txt").isFile());
		// The downloaded zip must be deleted after it has been unpacked.
		assertFalse(new File(app.activity.getExternalFilesDir(null), "theme.zip").exists());

		String list = app.result(app.exec("DownloadManagerPlugin", "listContentOfFolder", "[]"));
		assertTrue(list, list.contains("\"classic\"") && list.contains("\"info.txt\""));
	}

	@Test
	public void downloadReportsHttpAndUnzipErrors() throws Exception {
		assertTrue(download("/missing.zip").contains("DOWNLOAD_ERROR"));
		assertTrue(download("/slip.zip").contains("unzip error"));
		// x must not appear in the folder above themes, where ../x would have landed.
		assertFalse(new File(themes.getParentFile(), "x").exists());
	}

	@Test
	public void documentsPathIsTheExternalFilesFolder() throws Exception {
		String answer = app.result(app.exec("DownloadManagerPlugin", "getDocumentsPath", "[]"));
		// The path must come right after " s" at the very end of the reply, not just anywhere
		// inside it.
		assertTrue(answer, answer.endsWith(" s" + app.activity.getExternalFilesDir(null)));
	}

	@Test
	public void fileProviderSharesAnAppFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String authority = "com.garrero.luckyplay.provider";
		// androidx FileProvider caches its roots per authority; each test has new folders.
		Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// GET_META_DATA makes the provider info include the manifest meta-data, which the provider
		// needs when it is created.
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		Robolectric.buildContentProvider(FileProvider.class).create(info);

		// The file sits in the internal files folder, so the URI resolves only if the provider's
		// configured paths cover that folder.
		File file = new File(context.getFilesDir(), "share.txt");
		Files.write(file.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
		Uri uri = FileProvider.getUriForFile(context, authority, file);
		assertEquals("content", uri.getScheme());
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			assertArrayEquals("shared".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
	}
}
