/*
 * Tests how warnings written with L.warn reach the local LogServer through the app's uploader, and
 * what stays in the warn log file. Each test starts a fresh server and turns the static
 * DevConstants.enableWarnLogger on before it and off after it, so the flag does not carry over
 * into later tests in the same JVM. uploaded() searches every winfo the server accepted. warnLog()
 * reads the file that FileLoggerHelper names, or gives an empty string when that file does not
 * exist.
 */
package com.jalbetix.safenav.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbetix.safenav.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.host.Device;
import stubs.logserver.LogServer;

/** The warning log goes to the log server in snippets. */
public class LogUploaderTest extends AppTestBase {
	/**
	 * A new server for each test, so the upload and request counts start from zero.
	 */
	private LogServer logs;

	@Before
	public void startLogServer() throws Exception {
		logs = LogServer.start();
		DevConstants.enableWarnLogger = true;
	}

	@After
	public void stopLogServer() {
		DevConstants.enableWarnLogger = false;
		logs.stop();
	}

	@Test
	public void warnLinesAreUploadedAndThenTrimmedFromTheLog() throws Exception {
		openAtHome();
		L.warn("first warning of this run");
		assertTrue(Device.runUntil(() -> uploaded("first warning of this run"), 20000));
		// The first upload also carries lines logged before the warning, including the one from
		// ActivityHome's onCreate.
		assertTrue(logs.uploads().get(0).contains("[ActivityHome] onCreate"));
		assertTrue(Device.runUntil(() -> !warnLog().contains("first warning of this run"), 5000));
	}

	@Test
	public void aRefusedUploadKeepsTheLogAndBacksOff() throws Exception {
		logs.setRefusing(true);
		L.warn("kept while refused");
		// With the server refusing, the first try is answered 503 and counted, but its text is not
		// kept.
		assertTrue(Device.runUntil(() -> logs.requestCount() == 1, 10000));
		// the main looper runs on, as in the app: the refusal must not wake the uploader again
		Device.run(8000);
		assertEquals(1, logs.requestCount());
		assertTrue(warnLog().contains("kept while refused"));
		// No second try comes within 8 s of the refusal, but one must come within the next 6 s.
		// The back-off therefore lies somewhere between 8 and about 14 s.
		assertTrue(Device.runUntil(() -> logs.requestCount() == 2, 6000));

		logs.setRefusing(false);
		assertTrue(Device.runUntil(() -> uploaded("kept while refused"), 30000));
	}

	@Test
	public void aSnippetEndsAtALineEnd() {
		// Each line is "line " plus three digits and a space, padded with x: 99 characters once
		// %03d is filled in. The 150 lines make about 15,000 characters, more than one snippet can
		// hold.
		StringBuilder line = new StringBuilder("line %03d ");
		while (line.length() < 100) {
			line.append('x');
		}
		for (int i = 0; i < 150; i++) {
			L.warn(String.format(line.toString(), i));
		}
		assertTrue(Device.runUntil(() -> uploaded(String.format(line.toString(), 149)), 30000));

		List<String> uploads = logs.uploads();
		String first = uploads.get(0);
		// The first upload's text before the trim marker must reach at least 10000 characters and
		// end with a newline, so no line is cut across two uploads.
		String snippet = first.substring(0, first.indexOf("  ... trimmed ("));
		assertTrue(snippet.length() >= 10000);
		assertTrue(snippet.endsWith("\n"));
		// Walks through the uploads in order, moving on only while the next numbered line is
		// found. A final count of 150 means every line arrived, in order, spread over the
		// snippets.
		int next = 0;
		for (String winfo : uploads) {
			while (next < 150 && winfo.contains(String.format(line.toString(), next))) {
				next++;
			}
		}
		assertEquals(150, next);
	}

	private boolean uploaded(String text) {
		for (String winfo : logs.uploads()) {
			if (winfo.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static String warnLog() {
		File file = new File(FileLoggerHelper.getWarnLogFileName());
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception x) {
			throw new AssertionError(x);
		}
	}
}
