/*
 * Builds the release pages and update descriptor from a changelog. main takes three arguments:
 * version, version code and changelog path. It sorts the changelog's lines under "### Added", "###
 * Changed" and "### Removed" into three lists and into one HTML list string, then fills the
 * ReleaseContent templates and writes three files to the working directory. Last,
 * getMasterChangeLogContent reads the master changelog and builds a copy with a new version
 * section after the "[Unreleased]" header, which main writes back over that file. The process
 * exits with status 0 on success and 1 on bad arguments or any IOException.
 */
package com.evlarix.kdxplore.build;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * Automate updates to Version and Date in all of the following: index.html,
 * the beta-test help file, and kdxplore-update-temp.json
 *
 */
public class BuildRelease {

	/**
	 * Output paths are relative to the working directory, so the tool must be run from the folder
	 * that should receive the files.
	 */
	private static final String outDir = "./";

	private static final String LI = "<li>";
	private static final String ELI = "</li>";

	/**
	 * VERSION in this name is replaced to form the help file name, which must stay equal to the
	 * help-VERSION.html links in the templates.
	 */
	private static final String helpName = "help-VERSION.html";
	private static final String updateName = "kdxplore-update-temp.json";
	private static final String indexName = "index.html";
	private static final String masterChangelog = "../ChangeLogs/changelog.md";

	/**
	 * Created once when the class loads, so the help page and the changelog heading show the same
	 * moment.
	 */
	private static final Date date = new Date();
	private static final SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yy" );

	enum WriteMode { NONE, ADDED , CHANGED, REMOVED}

	public static void main(String... args) {

		// Exactly three arguments are needed; any other count prints usage and exits with status 1
		// before anything is read.
		if(args.length != 3) {
			System.out.println("Incorrect Arguments provided "+Arrays.toString(args)+"\n" +
							   " NEED Version VersionCode ChangelogFileLoc in that order");
			System.exit(1);
		}

		final String version = args[0];
		final String code = args[1];
		final String whatsNewfile = args[2];

		StringBuilder sb = new StringBuilder();
		List<String> addedLines = new ArrayList<>();
		List<String> changedLines = new ArrayList<>();
		List<String> removedLines = new ArrayList<>();

		try {

			System.out.println("\nChange log content:");

			WriteMode mode = WriteMode.NONE;

			List<String> lines =
					Files.lines(Paths.get(whatsNewfile)).
					collect(Collectors.toList());

			for(String line : lines) {
				if(line == null || line.trim().isEmpty()) {
					continue;
				}

				line = line.trim();

				// startsWith means any header text after these words still matches; header lines
				// switch the section and are not recorded themselves.
				if(line.startsWith("### Added")) {
					mode = WriteMode.ADDED;
					continue;
				}

				if(line.startsWith("### Changed")) {
					mode = WriteMode.CHANGED;
					continue;
				}

				if(line.startsWith("### Removed")) {
					mode = WriteMode.REMOVED;
					continue;
				}

				// The list gets the trimmed line with any leading dash kept; process() later
				// relies on that dash to avoid doubling it.
				switch(mode) {
					case ADDED:
						addedLines.add(line);
						break;
					case CHANGED:
						changedLines.add(line);
						break;
					case REMOVED:
						removedLines.add(line);
						break;
					case NONE:
					default:
						// lines before any section header are ignored
						break;
				}

				// The dash is stripped only for the HTML, so "- Fix import" becomes "<li>Fix
				// import</li>".
				if(line.startsWith("-")){
					line = line.substring(1).trim();
				}
				// Lines before the first section header stay out of the HTML as well as out of the
				// lists.
				if(mode != WriteMode.NONE) {
					sb.append(LI + line + ELI);
				}
			}

			System.out.println(sb.toString());

			System.out.println("Date: " + sdf.format(date) + " /n");

			String indexContent = ReleaseContent.INDEX_CONTENT;
			indexContent = indexContent.replace("VERSION", version);

			String helpContent = ReleaseContent.BETA_HELP_HTML;
			helpContent = helpContent.replace("VERSION", version);
			// WN is replaced after VERSION, so the word VERSION inside changelog entries stays as
			// written.
			helpContent = helpContent.replace("WN", sb.toString());
			helpContent = helpContent.replace("DTM", sdf.format(date));

			String updateContent = ReleaseContent.BETA_UPDATE_JSON;
			// VERSION_CODE must be replaced before VERSION, because VERSION is its prefix and
			// would otherwise leave "<version>_CODE".
			updateContent = updateContent.replace("VERSION_CODE", code);
			updateContent = updateContent.replace("VERSION", version);

			Files.write(Paths.get(outDir+helpName.replace("VERSION", version)), helpContent.getBytes());
			Files.write(Paths.get(outDir+indexName), indexContent.getBytes());
			Files.write(Paths.get(outDir+updateName), updateContent.getBytes());

			// getMasterChangeLogContent runs as an argument, so the old file is fully read before
			// TRUNCATE_EXISTING empties it; a missing file throws there first.
			Files.write(
					Paths.get(masterChangelog),
					getMasterChangeLogContent(version, addedLines, changedLines, removedLines).getBytes(),
					StandardOpenOption.TRUNCATE_EXISTING
			);

		} catch (IOException e) {
			// Files written before the failure are left in place.
			e.printStackTrace();
			System.exit(1);
		}

		System.exit(0);

	}

	/**
	 * Year-first format used only for the changelog section heading.
	 */
	private static SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd" );

	/**
	 * Copies the old lines up to the stop line, then the new section, then the rest. Example: "#
	 * Changelog", "## [Unreleased]", "", "## [old]" stops at the blank line with toCountFrom = 3,
	 * so the new section lands before "## [old]".
	 */
	private static String getMasterChangeLogContent(String version, List<String> addedLines,
													List<String> changedLines, List<String> removedLines) throws IOException {
		List<String> previousLines = Files.lines(Paths.get(masterChangelog)).collect(Collectors.toList());
		boolean unreleasedPassed = false;

		StringJoiner sj = new StringJoiner("\n");
		int toCountFrom = 0;
		for(String line : previousLines) {
			toCountFrom++;
			sj.add(line.trim());
			// Compared untrimmed, unlike the later checks, so indented or padded Unreleased
			// headers are not found; then every line is copied and the new section is appended at
			// the end.
			if(line.equals("## [Unreleased]")) {
				unreleasedPassed = true;
			}
			// The stop line itself has already been added, so it stays above the new section.
			if(unreleasedPassed && (line.trim().isEmpty() || line.trim().startsWith("### Added"))) {
				break;
			}
		}
		// process and print next lines
		String sectionTitleLine = "## [" + version + "] - " + sdf2.format(date);
		sj.add(sectionTitleLine);
		// Single-space lines act as separators after the heading and each section.
		sj.add(" ");
		if(!addedLines.isEmpty()) {
			sj.add("### Added");
			for(String line : addedLines) {
				sj.add(process(line));
			}
			sj.add(" ");
		}
		if(!changedLines.isEmpty()) {
			sj.add("### Changed");
			for(String line : changedLines) {
				sj.add(process(line));
			}
			sj.add(" ");
		}
		if(!removedLines.isEmpty()) {
			sj.add("### Removed");
			for(String line : removedLines) {
				sj.add(process(line));
			}
			sj.add(" ");
		}
		// Lines after the stop point are copied back trimmed, in their original order.
		for(int i = toCountFrom; i < previousLines.size(); i++) {
			sj.add(previousLines.get(i).trim());
		}

		return sj.toString();

	}

	/**
	 * Adds "- " only when the trimmed line lacks a leading dash; main passes lines that are
	 * already trimmed.
	 */
	private static CharSequence process(String line) {
		return line.trim().startsWith("-") ? line : "- " + line;
	}
}
