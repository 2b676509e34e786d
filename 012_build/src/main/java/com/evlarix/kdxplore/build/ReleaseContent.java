/*
 * Holds the three text templates that BuildRelease fills to produce a release: a JSON update
 * descriptor, a beta-test help page, and the index page. Each template carries bare placeholder
 * words, and String.replace swaps every occurrence of such a word anywhere in the text, including
 * inside HTML comments, URLs and file names. The order of replacement is therefore part of the
 * contract between these templates and BuildRelease. The tag constants hold the same words that
 * BuildRelease passes to replace as literals, so renaming a tag means changing both places.
 */
package com.evlarix.kdxplore.build;

/**
 * Contains the content for the various build files.
 *
 */

@SuppressWarnings("javadoc")
public class ReleaseContent {

	/**
	 * Used only in the update JSON; VERSION is a prefix of this tag, which is why it has to be
	 * replaced first. It sits unquoted as the value of versionCode, so the code argument must be a
	 * JSON number, for example "42" giving "versionCode": 42.
	 */
	public static final String VCODE_TAG = "VERSION_CODE";
	/**
	 * Appears in all three templates, including the names help-VERSION.html and
	 * kdxplore-beta-VERSION.zip. For a version "x", the index links and the JSON helpUrl become
	 * help-x.html, which matches the name BuildRelease builds from helpName.
	 */
	public static final String VERSION_TAG = "VERSION";
	/**
	 * Found only in the help page, inside a ul element, where it is replaced by the li items
	 * joined with no separator. Items with no changelog section leave the list empty.
	 */
	public static final String WHATS_NEW_TAG = "WN";
	/**
	 * Found only in the help page's "What's in" heading, where it is replaced by the
	 * day-month-two-digit-year date from BuildRelease's dd-MM-yy formatter.
	 */
	public static final String DATE_TAG = "DTM";

	/**
	 * The version name is placed inside double quotes, so a version containing a quote or
	 * backslash would produce invalid JSON. The help URL embeds VERSION so that it names the same
	 * help page that BuildRelease writes for this release.
	 */
	public static final String BETA_UPDATE_JSON = "{\n" +
			"  \"versionCode\": VERSION_CODE,\n" +
			"  \"versionName\": \"VERSION\",\n" +
			"  \"helpUrl\": \"http://downloads.example/beta/help-VERSION.html\",\n" +
			"  \"helpHtml\": \"This version is a <i>beta-test</i> release.\",\n" +
			"  \"updateSize\": \"32MB\"\n" +
			"}";

	/**
	 * The help page template takes VERSION in its heading, its download button, the zip name and
	 * its "What's in" heading. WN and DTM appear only in this template, and BuildRelease replaces
	 * them after VERSION, so text brought in by WN never has its own VERSION words replaced.
	 */
	public static final String BETA_HELP_HTML = "<html>\n" +
			"  <head>\n" +
			"    <title>KDXplore - Help for Installation</title>\n" +
			"<style>\n" +
			"\tinput[type=button] {\n" +
			"    display: block;\n" +
			"    width: 20%;\n" +
			"    border: none;\n" +
			"    background-color: #ffb051;\n" +
			"    padding: 14px 28px;\n" +
			"    font-size: 16px;\n" +
			"    cursor: pointer;\n" +
			"    text-align: center;\n" +
			"\t\t}\n" +
			"\tbody {\n" +
			"\t\tfont-family: Arial;\n" +
			"\t}\n" +
			"\n" +
			"\t.logo {\n" +
			"\t\tpadding: 10px;\n" +
			"\t}\n" +
			"\n" +
			"\t#header-text {\n" +
			"\t\tfloat: right;\n" +
			"\t\tmargin-top: 80px;\n" +
			"\t\tpadding: 10px;\n" +
			"\t\tcolor: #ffb134;\n" +
			"\t}\n" +
			"\n" +
			"\th3 {\n" +
			"\t\tpadding-top: 20px;\n" +
			"\t\tfont-size: 22px;\n" +
			"\t\tcolor: #e45100;\n" +
			"\t}\n" +
			"\n" +
			"\tp {\n" +
			"\t\tline-height: 12px;\n" +
			"\t}\n" +
			"\n" +
			"\t#main-content {\n" +
			"\t\tmargin-left: 100px;\n" +
			"\t\tmargin-right: 100px;\n" +
			"\t\tmargin-bottom: 100px;\n" +
			"\t}\n" +
			"\n" +
			"\thr {\n" +
			"\t\tdisplay: block;\n" +
			"    \theight: 1px;\n" +
			"    \tborder: 0;\n" +
			"    \tborder-top: 1px solid #c2c2c2;\n" +
			"    \tmargin: 1em 0;\n" +
			"    \tpadding: 0;\n" +
			"\t}\n" +
			"\n" +
			"\n" +
			"</style>\n" +
			"  </head>\n" +
			"  <body>\n" +
			"    <table>\n" +
			"      <tr>\n" +
			"        <td><img width=\"50\" height=\"50\" src=\"images/kdxplore-100x100.png\"/></td>\n" +
			"        <td valign=\"bottom\"><h1>Help for Installation - Version VERSION</h1></td>\n" +
			"      </tr>\n" +
			"    </table>\n" +
			"    <p>\n" +
			"      This is version replaces all previous versions of KDXplore.\n" +
			"    </p>\n" +
			"    <p>\n" +
			"\t<form>\n" +
			"\t\t<input type=\"button\" value=\"Download KDXplore VERSION \" onclick=\"window.location.href='kdxplore-beta-VERSION.zip'\" />\n" +
			"\t</form>\n" +
			"      <ol>\n" +
			"\t<li>Unzip the file in a folder of your choice;\n" +
			"\t  a new folder named <code>kdxplore</code>\n" +
			"\t  will be created containing the entire distribution.</li>\n" +
			"\t<li>In the new <code>kdxplore</code> folder is a file\n" +
			"\t  named <code>kdxplore.jar</code>. You should be able to double-click\n" +
			"\t  the file and <i>KDXplore</i> will start.<br/>\n" +
			"\t  If this doesn't work, please consult your IT support staff and\n" +
			"\t  tell them that you need to run a Java Desktop program.\n" +
			"\t</li>\n" +
			"      </ol>\n" +
			"    </p>\n" +
			"\n" +
			"    <p>\n" +
			"      Please report issues to <a href=\"mailto:support@mail.example\">support@mail.example</a>.\n" +
			"    </p>\n" +
			"\n" +
			"    <h2>Known Issues</h2>\n" +
			"\n" +
			"    <ul>\n" +
			"      <li>Array Index out of bounds occurs occasionally during import</li>\n" +
			"      <li>KDXchange connection issue for Tags sometimes occurs</li>\n" +
			"      <li>Sometimes, transferring a Trial with many Plots using KDXchange takes a long time</li>\n" +
			"      <li>Selection issues are sometimes encountered with Trial/Trait/Tag tree tables during refresh</li>\n" +
			"      <li><b>KDXplore plugin discovery not working on Java 1.9</b> (we are working on it!)</li>\n" +
			"    </ul>\n" +
			"\n" +
			"    <h2>What's in VERSION - DTM </h2>\n" +
			"    <p>\n" +
			"      <ul>\n" +
			"       WN \n" +
			"      </ul>\n" +
			"    </p>\n" +
			"  </body>\n" +
			"</html>";

	/**
	 * The index template uses only the VERSION placeholder; it has no date or change list. Its
	 * links and download button point at help-VERSION.html, so it depends on the help file written
	 * in the same run having that exact name.
	 */
	public static final String INDEX_CONTENT = "<html>\n" +
			"<head>\n" +
			"<title>KDXplore Software Page</title>\n" +
			"<!-- <author>J.Smith and Alex Doe</author> -->\n" +
			"\n" +
			"<style>\n" +
			"\tinput[type=button] {\n" +
			"    display: block;\n" +
			"    width: 20%;\n" +
			"    border: none;\n" +
			"    background-color: #ffb051;\n" +
			"    padding: 14px 28px;\n" +
			"    font-size: 16px;\n" +
			"    cursor: pointer;\n" +
			"    text-align: center;\n" +
			"\t\t}\n" +
			"\tbody {\n" +
			"\t\tfont-family: Arial;\n" +
			"\t}\n" +
			"\n" +
			"\t.logo {\n" +
			"\t\tpadding: 10px;\n" +
			"\t}\n" +
			"\n" +
			"\t#header-text {\n" +
			"\t\tfloat: right;\n" +
			"\t\tmargin-top: 80px;\n" +
			"\t\tpadding: 10px;\n" +
			"\t\tcolor: #ffb134;\n" +
			"\t}\n" +
			"\n" +
			"\th3 {\n" +
			"\t\tpadding-top: 20px;\n" +
			"\t\tfont-size: 22px;\n" +
			"\t\tcolor: #e45100;\n" +
			"\t}\n" +
			"\n" +
			"\tp {\n" +
			"\t\tline-height: 12px;\n" +
			"\t}\n" +
			"\n" +
			"\t#main-content {\n" +
			"\t\tmargin-left: 100px;\n" +
			"\t\tmargin-right: 100px;\n" +
			"\t\tmargin-bottom: 100px;\n" +
			"\t}\n" +
			"\n" +
			"\thr {\n" +
			"\t\tdisplay: block;\n" +
			"    \theight: 1px;\n" +
			"    \tborder: 0;\n" +
			"    \tborder-top: 1px solid #c2c2c2;\n" +
			"    \tmargin: 1em 0;\n" +
			"    \tpadding: 0;\n" +
			"\t}\n" +
			"\n" +
			"\n" +
			"</style>\n" +
			"\n" +
			"</head>\n" +
			"<body>\n" +
			"<table>\n" +
			" <tr>\n" +
			"<!--   <td><img src=\"images/kdxplore-100x100.png\"/></td> -->\n" +
			"  <td class=\"logo\"><img src=\"images/KDXplore_with_text.png\" width=\"346\" /></td>\n" +
			"  <!-- <td><h1>KDXplore</h1></td> -->\n" +
			" </tr>\n" +
			" <p id=\"header-text\">This is the support page for <i>KDXplore</i>.</p>\n" +
			"</table>\n" +
			"\n" +
			"<hr/>\n" +
			"\n" +
			"\n" +
			"<div id=\"main-content\">\n" +
			"\t<h3>KDXplore version VERSION</h3>\n" +
			"\n" +
			"\t<p>\n" +
			"\t\t<a target=\"_blank\" href=\"help-VERSION.html\">Version VERSION</a> is the current beta\n" +
			"test version. Please report any issues to\n" +
			"\t\t<a href=\"mailto:support@mail.example\">support@mail.example</a>\n" +
			"or <a href=\"https://issues.example/new\">via GitHub</a>.\n" +
			"\t</p>\n" +
			"\t<p>\n" +
			"\t\tIf you've never run <i>KDXplore</i> before, the first page\n" +
			"\t\topened will be the <i>Home</i> page.<br><br>\n" +
			"                <img src=\"images/KDXploreHomePage.png\" width=\"640\" /><br>\n" +
			"\t</p>\n" +
			"\t<p>\n" +
			"\t\tYou can load <i>KDSmart Work Package</i> files (<code>.kdx</code>) as well as CSV\n" +
			"files\n" +
			"\t\tas documented in the <i>KDXplore</i> <a target=\"_blank\"\n" +
			"href=\"http://docs.example/help/html/KDXplore-TrialManagement.html#import-trials\">User\n" +
			"Guide</a>.<br>\n" +
			"</p>\n" +
			"<p>\n" +
			"\t<form>\n" +
			"\t\t<input type=\"button\" value=\"Download KDXplore \" onclick=\"window.location.href='help-VERSION.html'\" />\n" +
			"\t</form><br>\n" +
			"\t</p>\n" +
			"\t<p>\n" +
			"\tTo help you get started, <a href=\"demodata.zip\">this ZIP file</a> contains\n" +
			"\ta copy of demonstration CSV files:<br>\n" +
			"\t<form>\n" +
			"\t\t<input type=\"button\" value=\"Download Demo Data \" onclick=\"window.location.href='demodata.zip'\" />\n" +
			"\t</form>\n" +
			"\t</p>\n" +
			"\t<h3>Issues:</h3>\n" +
			"\t<form>\n" +
			"\t\t<input type=\"button\" value=\"Report Issue to GitHub \" onclick=\"window.location.href='https://issues.example/new'\" />\n" +
			"\t</form>\n" +
			"\n" +
			"\t<h3>Installation</h3>\n" +
			"\n" +
			"\t\tPlease read <a target=\"_blank\" href=\"help-VERSION.html\">Help for VERSION</a> for\n" +
			"installation instructions.\n" +
			"\n" +
			"\n" +
			"\t<h3>Documentation</h3>\n" +
			"\n" +
			"\t<a target=\"_blank\" href=\"http://docs.example/help/html/\">KDDart Help\n" +
			"\n" +
			"</a>\n" +
			"\n" +
			"\t\t<!-- <a target=\"_blank\" href=\"../doc/index.html\">KDXplore Documentation</a> -->\n" +
			"</div>\n" +
			"\n" +
			"</body>\n" +
			"</html>";

}
