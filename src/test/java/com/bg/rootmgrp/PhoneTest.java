package com.bg.rootmgrp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of every test that reaches runRoot: the su on PATH must be stubs/su, whose log it reads,
 * and the phone's folders that a test makes on this machine are removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	static final File LOG = new File(System.getenv("SU_LOG"));
	private final Deque<File> made = new ArrayDeque<>();

	@BeforeClass
	public static void suIsTheStandIn() throws Exception {
		Process p = new ProcessBuilder("sh", "-c", "command -v su").start();
		String su = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals("su must be the stand-in", new File("stubs/su").getAbsolutePath(), su);
	}

	@Before
	public void clearLog() {
		LOG.delete();
	}

	@After
	public void removeMade() throws Exception {
		while (!made.isEmpty()) {
			RootManager.runRoot("rm -rf '" + made.pop() + "'");
		}
	}

	/** Lines that the stand-in recorded since the test began. */
	static List<String> log() throws Exception {
		return LOG.exists() ? Files.readAllLines(LOG.toPath()) : Collections.emptyList();
	}

	/** Makes the folder and its parents; what did not exist before is removed after the test. */
	File dir(String path) {
		File top = new File(path);
		while (top.getParentFile() != null && !top.getParentFile().exists()) {
			top = top.getParentFile();
		}
		if (!top.exists()) {
			made.push(top);
		}
		new File(path).mkdirs();
		return new File(path);
	}

	/** Makes an empty file in a folder made by dir. */
	File file(String folder, String name) throws Exception {
		File f = new File(dir(folder), name);
		f.createNewFile();
		return f;
	}

	/** The rows that a list screen shows. */
	static List<Object> rows(ListActivity screen) {
		ListAdapter adapter = screen.getListView().getAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until a background thread's work is done, for ten seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}
}
