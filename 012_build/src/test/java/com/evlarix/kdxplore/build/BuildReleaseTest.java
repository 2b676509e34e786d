/*
 * Runs BuildRelease as a separate Java process inside a temporary folder and checks the files it
 * leaves behind. The process runs in work, beside a ChangeLogs folder whose master changelog
 * already holds an Unreleased header and a 1.0 entry. The whats-new file mixes bullet and plain
 * lines and has text before its first header. The test expects the version name and code to be
 * filled into the help page, index page and update JSON. It also expects a new 2.5 section in the
 * changelog, inserted between the Unreleased block and the 1.0 entry.
 */
package com.evlarix.kdxplore.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildReleaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesReleaseFilesAndChangeLog() throws Exception {
		Path root = tmp.getRoot().toPath();
		Path work = Files.createDirectories(root.resolve("work"));
		Path changeLogs = Files.createDirectories(root.resolve("ChangeLogs"));
		Path master = changeLogs.resolve("changelog.md");
		Files.write(master, Arrays.asList(
				"# Changelog", "", "## [Unreleased]", "", "## [1.0] - 2020-01-01", "", "### Added", "- Old thing"));
		Path whatsNew = root.resolve("whatsnew.md");
		Files.write(whatsNew, Arrays.asList(
				"ignored before any header", "### Added", "- New feature", "", "### Changed", "Faster import",
				"### Removed", "- Old menu"));

		// The child uses the same java executable and classpath as the test, so BuildRelease can
		// be loaded. Its arguments are the version name 2.5, the version code 205 and the
		// whats-new path.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				BuildRelease.class.getName(), "2.5", "205", whatsNew.toString())
				.directory(work.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe. With stderr
		// merged in, the output becomes the assertion message when the exit code is not 0.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, p.waitFor());

		String help = read(work.resolve("help-2.5.html"));
		assertTrue(help.contains("Help for Installation - Version 2.5"));
		// All three entries appear as adjacent li items in file order, whether or not the source
		// line began with "- ".
		assertTrue(help.contains("<li>New feature</li><li>Faster import</li><li>Old menu</li>"));
		assertFalse(help.contains("ignored before"));
		// Neither token may remain anywhere in the written page.
		assertFalse(help.contains("VERSION"));
		assertFalse(help.contains("DTM"));

		String index = read(work.resolve("index.html"));
		assertTrue(index.contains("KDXplore version 2.5"));
		assertTrue(index.contains("help-2.5.html"));
		assertFalse(index.contains("VERSION"));

		String json = read(work.resolve("kdxplore-update-temp.json"));
		assertTrue(json.contains("\"versionCode\": 205,"));
		assertTrue(json.contains("\"versionName\": \"2.5\""));
		assertFalse(json.contains("VERSION"));

		List<String> log = Files.readAllLines(master);
		assertEquals(Arrays.asList("# Changelog", "", "## [Unreleased]", ""), log.subList(0, 4));
		assertTrue(log.get(4).startsWith("## [2.5] - "));
		// Traced from whatsnew.md: the line before the first header is dropped. "Faster import"
		// gains a "- " prefix. Each section ends with a single-space line, and the empty input
		// line leaves nothing of its own. The old 1.0 entry follows unchanged.
		assertEquals(Arrays.asList("### Added", "- New feature", " ", "### Changed", "- Faster import", " ",
				"### Removed", "- Old menu", " ", "## [1.0] - 2020-01-01", "", "### Added", "- Old thing"),
				log.subList(6, log.size()));
	}

	private static String read(Path path) throws Exception {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}
}
