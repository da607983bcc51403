/*
 * Builds FTP listing replies for LIST, NLST, MLSD and MLST, and maps client paths onto local paths
 * kept inside a home directory. listDirectory reads the local file system; formatListing reads a
 * flat list of entry attributes. Both detect a wildcard in the last segment and branch on the
 * command. For LIST, both collect the columns into parallel vectors, size the columns with
 * maxLength and print through FormatPrinter. formatListing also relies on toPermissionString,
 * parseTimestamp and parseListingAttributes. resolvePath guards its result with isWithinBase,
 * isDirectoryPath builds on resolvePath, and normalizePath works only on protocol path strings.
 */
package DrariLio;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Vector;

// 工具类
class FtpListUtils {

	/**
	 * Maps one octal digit from 0 to 7 to its rwx triad, so index 5 gives r-x; toPermissionString
	 * rejects any digit above 7 before indexing.
	 */
	private static final String[] PERMISSION_TRIADS = {
		"---", "--x", "-w-", "-wx",
		"r--", "r-x", "rw-", "rwx",
		"---", "--x"
	};

	/**
	 * Lists the local directory at path, while escapedPath is the client-visible form echoed in
	 * MLST replies. The text is placed in ret[0]. On failure, state[0] becomes 303, msg[0] gets
	 * the reason and ret stays untouched, as it also does for an unknown command.
	 */
	public static void listDirectory(String path, String escapedPath, String command, String eol, String[] ret, Account acc, int olderThanDays, int[] state, String[] msg) {
		// Calculate wildcard string
		int index = escapedPath.lastIndexOf ("/");
		String wildcard = "";
		if (index >= 0 && (command.equals ("LIST") || command.equals ("MLSD"))) {
			String before = escapedPath.substring (0, index);
			String localDir = path.substring (0, path.length () - (escapedPath.length () - before.length ()));
			String after = escapedPath.substring (index + 1);
			// The last segment counts as a pattern only if it holds *, ?, or a [ followed later by
			// ], no entry with that literal name exists, and its parent does exist. Otherwise the
			// literal path is listed.
			if ((after.contains ("*") || after.contains ("?") || (after.indexOf ("[") >= 0 && after.indexOf ("]") > after.indexOf ("["))) && !new File (path).exists () && new File (localDir).exists ()) {
				// Using wildcard
				wildcard = after;
				path = localDir;
				escapedPath = before;
				// A pattern directly under the root leaves empty strings, which are turned back
				// into /.
				if (path.length () == 0) {
					path = "/";
				}
				if (escapedPath.length () == 0) {
					escapedPath = "/";
				}
			}
		}
		File file = new File (path);
		if (!file.exists ()) {
			state[0] = 303;
			msg[0] = "The directory \"" + path + "\" does not exist.";
			return;
		}
		// MLST may describe a single file; every other command needs a directory.
		if (file.isFile () && !command.equals ("MLST")) {
			state[0] = 303;
			msg[0] = "The \"" + path + "\" is a file, not a directory.";
			return;
		}
		StringBuffer lst = new StringBuffer ();
		if (command.equals ("MLST")) {
			DateFormatter mlst = new DateFormatter (file.lastModified ());
			String sModifiedTime = mlst.formatUtc ("yyyyMMddHHmmss");
			lst.append ("250-Listing " + escapedPath + eol);
			if (file.isDirectory ()) {
				lst.append (" type=dir;modify=" + sModifiedTime + "; " + escapedPath + eol);
			} else {
				lst.append (" type=file;size=" + file.length () + ";modify=" + sModifiedTime + "; " + escapedPath + eol);
			}
			lst.append ("250 End");

			ret[0] = lst.toString ();
			return;
		}
		File[] fs = file.listFiles ();
		// NLST prints every child name and applies no wildcard filtering.
		if (command.equals ("NLST")) {
			for (int i = 0; i < fs.length; i++) {
				lst.append (fs[i].getName ());
				lst.append (eol);
			}
			ret[0] = lst.toString ();
			return;
		} else if (command.equals ("MLSD")) {
			for (int i = 0; i < fs.length; i++) {
				// An empty wildcard lets every entry through; only files get a size fact.
				if (wildcard.length () <= 0 || WildcardMatcher.matches (fs[i].getName (), wildcard)) {
					lst.append ("type=");
					if (fs[i].isFile ()) {
						lst.append ("file;");
						lst.append ("size=" + fs[i].length () + ";");
					} else {
						lst.append ("dir;");
					}
					lst.append ("modify=");
					lst.append (new DateFormatter (fs[i].lastModified ()).formatUtc ("yyyyMMddHHmmss"));
					lst.append ("; " + fs[i].getName ());
					lst.append (eol);
				}
			}
			ret[0] = lst.toString ();
			return;
		} else if (command.equals ("LIST")) {
			// A negative olderThanDays falls back to 30 days, 2592000000 ms. A value of 0 gives
			// every entry not dated in the future the year style, and 2 gives a window of
			// 172800000 ms.
			long olderThanMillis = (olderThanDays >= 0 ? ((long) (olderThanDays)) * 86400000L : 30L * 24L * 3600L * 1000L);
			Vector mods = new Vector ();
			Vector owners = new Vector ();
			Vector groups = new Vector ();
			Vector sizes = new Vector ();
			Vector times = new Vector ();
			Vector names = new Vector ();
			FormatPrinter printer = new FormatPrinter ();
			// Get the properties of the entries
			for (int i = 0; i < fs.length; i++) {
				if (wildcard.length () <= 0 || WildcardMatcher.matches (fs[i].getName (), wildcard)) {
					// addEntryInfo and the three adds below append one element per kept entry,
					// which keeps all six vectors index-aligned for the print loop.
					addEntryInfo (fs[i], acc, mods, owners, groups);
					sizes.add ("" + (fs[i].isFile () ? fs[i].length () : 0L));
					String timeFormatter = "MMM dd  yyyy";
					// Entries modified inside the window show the time of day; older ones show the
					// year instead.
					if (System.currentTimeMillis () - fs[i].lastModified () < olderThanMillis) {
						timeFormatter = "MMM dd HH:mm";
					}
					times.add (new DateFormatter (fs[i].lastModified ()).format (timeFormatter));
					names.add (fs[i].getName ());
				}
			}
			int ownerSize = maxLength (owners);
			int groupSize = maxLength (groups);
			// The link count is fixed at 1; owner and group are right-aligned to their widest
			// value, and size to 20 columns.
			String format = "%s 1 %" + ownerSize + "s %" + groupSize + "s %20s %s %s" + eol;
			for (int i = 0; i < mods.size (); i++) {
				printer.printf (format, (String) mods.get (i), (String) owners.get (i), (String) groups.get (i), (String) sizes.get (i), (String) times.get (i), (String) names.get (i));
			}
			ret[0] = printer.getOutput ();
			return;
		}
	}

	/**
	 * Get the listing output of LIST/NLST/MLSD or the Listing response for MLST
	 */
	public static String formatListing(String command, String escapedPath, String eol, Account acc, Vector list, int olderThanDays, FtpCommandSession session) {
		// Each item of "list" takes up elements as follows:
		// {name, size, modified, isFile, permission, userAttribute, ...}
		// Calculate wildcard string
		int index = escapedPath.lastIndexOf ("/");
		// Unlike listDirectory, the last segment becomes a pattern on its syntax alone, with no
		// file-system check, because the entries come from list.
		String wildcard = "";
		if (index >= 0 && (command.equals ("LIST") || command.equals ("MLSD"))) {
			String after = escapedPath.substring (index + 1);
			if (after.contains ("*") || after.contains ("?") || (after.indexOf ("[") >= 0 && after.indexOf ("]") > after.indexOf ("["))) {
				// Using wildcard
				wildcard = after;
			}
		}
		StringBuffer lst = new StringBuffer ();
		if (command.equals ("MLST")) {
			// MLST compares only the last path segment with entry names, and the first entry with
			// exactly that name wins.
			String s = escapedPath;
			if (index >= 0) {
				s = s.substring (index + 1);
			}
			int i = 0;
			for (; i < list.size (); i += 6) {
				// Look for the item with the name "s"
				String f = (String) list.get (i);
				String size = (String) list.get (i + 1);
				String time = (String) list.get (i + 2);
				boolean isFile = "true".equals (((String) list.get (i + 3)).toLowerCase ());
				if (f.equals (s)) {
					break;
				}
			}
			// Running past the end means no name matched, so a 550 line is returned instead of a
			// listing.
			if (i >= list.size ()) {
				return "550 File or directory not found.";
			}
			lst.append ("250-Listing " + escapedPath + eol);
			String f = (String) list.get (i);
			String size = (String) list.get (i + 1);
			String time = (String) list.get (i + 2);
			// Only the text true, in any letter case, marks a file; any other value is listed as a
			// directory.
			boolean isFile = "true".equals (((String) list.get (i + 3)).toLowerCase ());
			if (!isFile) {
				lst.append (" type=dir;modify=" + time + "; " + escapedPath + eol);
			} else {
				lst.append (" type=file;size=" + size + ";modify=" + time + "; " + escapedPath + eol);
			}
			lst.append ("250 End");

			return lst.toString ();
		} else if (command.equals ("NLST")) {
			// Every name in list is printed, and the wildcard is ignored.
			for (int i = 0; i < list.size (); i += 6) {
				lst.append ((String) list.get (i));
				lst.append (eol);
			}
			return lst.toString ();
		} else if (command.equals ("MLSD")) {
			for (int i = 0; i < list.size (); i += 6) {
				String f = (String) list.get (i);
				String size = (String) list.get (i + 1);
				String time = (String) list.get (i + 2);
				boolean isFile = "true".equals (((String) list.get (i + 3)).toLowerCase ());
				if (wildcard.length () <= 0 || WildcardMatcher.matches (f, wildcard)) {
					lst.append ("type=");
					if (isFile) {
						lst.append ("file;");
						lst.append ("size=" + size + ";");
					} else {
						lst.append ("dir;");
					}
					lst.append ("modify=");
					lst.append (time);
					lst.append ("; " + f + eol);
				}
			}
			return lst.toString ();
		} else if (command.equals ("LIST")) {
			long olderThanMillis = (olderThanDays >= 0 ? ((long) (olderThanDays)) * 86400000L : 30L * 24L * 3600L * 1000L);
			Vector mods = new Vector ();
			Vector nlinks = new Vector ();
			Vector owners = new Vector ();
			Vector groups = new Vector ();
			Vector sizes = new Vector ();
			Vector times = new Vector ();
			Vector names = new Vector ();
			FormatPrinter printer = new FormatPrinter ();
			// Get the properties of the entries
			for (int i = 0; i < list.size (); i += 6) {
				String f = (String) list.get (i);
				String size = (String) list.get (i + 1);
				String time = (String) list.get (i + 2);
				boolean isFile = "true".equals (((String) list.get (i + 3)).toLowerCase ());
				// Element 4 holds the mode as decimal digits that are read as three octal digits,
				// such as 644.
				int mode = (int) StringUtils.parseLong ((String) list.get (i + 4));
				String userAttribute = (String) list.get (i + 5);
				String perm = FtpListUtils.toPermissionString (mode);
				// An invalid mode, or below a time not in yyyyMMddHHmmss form, drops the entry and
				// logs it. This happens before the wildcard test, so entries the pattern would
				// have excluded are logged too.
				if (perm == null) {
					session.log (202, "The DirEntry \"" + f + "\" has an invalid permission value \"" + mode + "\", ignore it.");
					continue;
				}
				DateFormatter modifiedTime = FtpListUtils.parseTimestamp (time);
				if (modifiedTime == null) {
					session.log (202, "The DirEntry \"" + f + "\" has an invalid modified time string \"" + time + "\", ignore it.");
					continue;
				}
				// check wildcard
				if (wildcard.length () <= 0 || WildcardMatcher.matches (f, wildcard)) {
					// The defaults come from isFile and the account, with one link and no link
					// target; parseListingAttributes may override any of them from element 5.
					char[] fileType = new char[] {(isFile ? '-' : 'd')};
					int[] nlink = new int[] {1};
					String[] owner = new String[] {acc.getOwner ()};
					String[] group = new String[] {acc.getGroup ()};
					String[] linkname = new String[] {""};
					// apply user attributes
					parseListingAttributes (userAttribute, fileType, nlink, owner, group, linkname);
					// fill results
					nlinks.add (nlink[0] + "");
					owners.add (owner[0]);
					groups.add (group[0]);
					// Directories always show size 0, whatever element 1 holds.
					sizes.add (isFile ? size : "0");
					mods.add (fileType[0] + perm);
					// lrwxrwxrwx 1 user user 16 Aug 31  1995 ls -> /ucb/directory/ls
					if (linkname[0].length () > 0) {
						f += " -> " + linkname[0];
					}
					String timeFormatter = "MMM dd  yyyy";
					// Uses the same recency window as listDirectory, measured from the parsed
					// modified time.
					if (System.currentTimeMillis () - modifiedTime.getMillis () < olderThanMillis) {
						timeFormatter = "MMM dd HH:mm";
					}
					times.add (modifiedTime.formatPattern (timeFormatter));
					names.add (f);
				}
			}
			// Calculate space
			int nlinkSize = maxLength (nlinks);
			int ownerSize = maxLength (owners);
			int groupSize = maxLength (groups);
			// Print
			String format = "%s %" + nlinkSize + "s %" + ownerSize + "s %" + groupSize + "s %20s %s %s" + eol;
			for (int i = 0; i < mods.size (); i++) {
				printer.printf (format, (String) mods.get (i), (String) nlinks.get (i), (String) owners.get (i), (String) groups.get (i), (String) sizes.get (i), (String) times.get (i), (String) names.get (i));
			}
			return printer.getOutput ();
		} else {
			// Any other command yields an empty string.
			return "";
		}
	}

	/**
	 * Maps a path received from the client, which must begin with isolatedName, onto a local path below homeDir. Returns "" otherwise.
	 */
	public static String resolvePath(String homeDir, String isolatedName, String pathFromServer) {
		String result;
		// An empty isolatedName never matches, so every path is refused.
		if (isolatedName.length () > 0 && pathFromServer.startsWith (isolatedName)) {
			// Get the remaining path and resolve the relative path
			result = pathFromServer.substring (isolatedName.length ()).trim ();
			// The remainder is trimmed and one leading / or \ is removed, so it is joined as
			// relative to base. With isolatedName /u1, /u1/a/b becomes a/b and /u1/ becomes empty.
			if (result.startsWith ("/") || result.startsWith ("\\")) {
				// common prefix
				if (result.length () == 1) {
					result = "";
				} else {
					result = result.substring (1);
				}
			}
			// base is made absolute so the containment check compares absolute forms.
			String base = (new File (homeDir)).getAbsolutePath ();
			result = PathUtils.combine (base, result);
			// Any result that normalizes outside base is refused: if combine yields
			// /srv/ftp/../etc, it normalizes to /etc and "" is returned.
			if (!isWithinBase (base, result)) {
				return "";
			}
		} else {
			return "";
		}
		return result;
	}

	/**
	 * Compares normalized absolute paths element by element, so /srv/ftp2 does not count as inside
	 * /srv/ftp; a string Paths cannot parse counts as outside.
	 */
	private static boolean isWithinBase(String base, String path) {
		try {
			Path basePath = Paths.get (base).toAbsolutePath ().normalize ();
			Path target = Paths.get (path).toAbsolutePath ().normalize ();
			return target.startsWith (basePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Tell whether the pathFromUser denotes a directory.
	 * 
	 * @param homeDir the user's root directory
	 * @param isolatedName the string that this user's path must begin with
	 * @param pathFromUser the path
	 */
	public static boolean isDirectoryPath(String homeDir, String isolatedName, String pathFromUser) {
		// Paths outside the user's prefix are never reported as directories.
		if (!pathFromUser.startsWith (isolatedName)) {
			return false;
		}
		// Without a home directory, the path is reported as a directory without touching the file
		// system.
		if (StringUtils.isEmpty (homeDir)) {
			return true;
		}
		// resolvePath returns "" for refused paths, and new File("").isDirectory() is false, so
		// those paths report false.
		String localPath = resolvePath (homeDir, isolatedName, pathFromUser);
		if ((new File (localPath)).isDirectory ()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Turn <code>newDir</code> into a path valid in the protocol, resolve "." and ".."
	 * 
	 * @param currDir must be in the format of /dir1
	 * @param newDir
	 * 
	 * @return the new valid newDir, could be ""
	 */
	public static String normalizePath(String currDir, String newDir) {
		String ret = "";
		// An absolute newDir is returned as is, and any . or .. in it is left unresolved.
		if (newDir.startsWith ("/")) {
			return newDir;
		}
		// Avoids a doubled slash when currDir already ends with one.
		if (currDir.endsWith ("/")) {
			newDir = currDir + newDir;
		} else {
			newDir = currDir + "/" + newDir;
		} // now newDir is the full path

		// now analyse the new directory
		String[] segs = StringUtils.split (newDir, "/", true, false);
		// firstly resolve "." and ".."
		boolean isModified = false;
		// A . segment is dropped. A .. drops itself and the nearest earlier segment that is still
		// present and not ..; if there is no such segment, the .. is kept. For /a/./.. the . goes
		// first, then the .. skips that empty slot and cancels a, which leaves /.
		for (int i = 0; i < segs.length; i++) {
			if (segs[i].equals (".")) {
				isModified = true;
				segs[i] = null;
			} else if (segs[i].equals ("..")) {
				for (int j = i - 1; j >= 0; j--) { // previous dir not ".." or null
					if (segs[j] != null && !segs[j].equals ("..")) {
						segs[j] = null;
						segs[i] = null;
						isModified = true;
						break;
					}
				}
			}
		}
		// If nothing was resolved, the joined string is returned untouched, trailing slash
		// included.
		if (!isModified) {
			return newDir;
		}
		StringBuffer path = new StringBuffer ();
		if (newDir.startsWith ("/")) {
			path.append ("/");
		}
		for (int i = 0; i < segs.length; i++) {
			if (segs[i] != null) {
				path.append (segs[i]);
				path.append ("/");
			}
		}
		ret = path.toString ();
		// Every kept segment was followed by /, so that final slash is removed unless newDir ended
		// with / or only the root remains. For example, /a/b/../c becomes /a/c/ and then /a/c.
		if (!newDir.endsWith ("/") && !ret.equals ("/")) { // remember to remove the last '/'
			ret = ret.substring (0, ret.length () - 1);
		}
		return ret;
	}

	/**
	 * Set local file's modified time to a given value
	 * 
	 * @param msg OUT parameter
	 * @return success or not
	 */
	public static boolean setModifiedTime(String localPath, String timeValue, String[] msg) {
		File localFile = new File (localPath);
		// Only regular files are accepted, so a directory fails here too.
		if (!localFile.isFile ()) {
			msg[0] = "The file \"" + localPath + "\" does not exist.";
			return false;
		}
		// Lengths of 14 and 18 match the two accepted patterns, yyyyMMddHHmmss and
		// yyyyMMddHHmmss.SSS; any other length fails before parsing.
		if (timeValue.length () != 14 && timeValue.length () != 18) {
			msg[0] = "Invalid time value \"" + timeValue + "\"; it should be in the format of 'yyyyMMddHHmmss' or '" + "yyyyMMddHHmmss.SSS" + "'.";
			return false;
		}
		try {
			Date date = DateFormatter.parse (timeValue, new String[] {"yyyyMMddHHmmss", "yyyyMMddHHmmss.SSS",}, false);
			// setLastModified returns false instead of throwing when the change is not applied.
			if (!localFile.setLastModified (date.getTime ())) {
				msg[0] = "The modified time of \"" + localPath + "\" cannot be set.";
				return false;
			}
		} catch (Exception e) {
			msg[0] = FtpException.describe (e);
			return false;
		}
		return true;
	}

	/**
	 * Generate a local file that does not exist yet by inserting a number before the extension of preferedPath. This prevents overwriting other files.
	 * 
	 * @param suffix OUT parameter
	 * @param num OUT parameter
	 */
	public static File createUniqueFile(String preferedPath, String[] suffix, String[] num) {
		String filePrefix = preferedPath;
		String fileSuffix = "";
		int index = preferedPath.lastIndexOf (".");
		// The dot must come after the first character of the file name. So /d/.profile gets no
		// extension, a dot in a directory name is ignored, and /d/report.txt splits into /d/report
		// and .txt.
		if (index > preferedPath.lastIndexOf (File.separatorChar) + 1) {
			filePrefix = preferedPath.substring (0, index);
			fileSuffix = preferedPath.substring (index);
		}
		int number = 0;
		while ((new File (filePrefix + number + fileSuffix)).exists ()) {
			number++;
		}
		suffix[0] = fileSuffix;
		num[0] = number + "";
		return new File (filePrefix + number + fileSuffix);
	}

	/**
	 * Reads the decimal digits of mode as three octal permission digits, owner first: 755 gives
	 * rwxr-xr-x and 64 gives ---rw-r--. A negative value, more than three digits, or any digit 8
	 * or 9 gives null.
	 */
	public static String toPermissionString(int mode) {
		if (mode < 0) {
			return null;
		}
		int lowOctal = mode % 10;
		mode /= 10;
		int midOctal = mode % 10;
		mode /= 10;
		int highOctal = mode % 10;
		mode /= 10;
		if (mode != 0 || lowOctal < 0 || midOctal < 0 || highOctal < 0 || lowOctal > 7 || midOctal > 7 || highOctal > 7) {
			return null;
		}
		return PERMISSION_TRIADS[highOctal] + PERMISSION_TRIADS[midOctal] + PERMISSION_TRIADS[lowOctal];
	}

	/**
	 * <code>timeString</code> must be in the format "yyyyMMddHHmmss"
	 */
	public static DateFormatter parseTimestamp(String timeString) {
		// Requires exactly 14 ASCII digits. Anything else, or a failure in the DateFormatter
		// constructor, gives null instead of an exception.
		if (timeString.length () != 14) {
			return null;
		}
		for (int i = 0; i < timeString.length (); i++) {
			if (timeString.charAt (i) < '0' || timeString.charAt (i) > '9') { // no thorough check
				return null;
			}
		}
		try {
			return new DateFormatter (timeString, "yyyyMMddHHmmss");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the widest toString length among the elements, or 0 for an empty vector; the LIST
	 * formats use it as a column width.
	 */
	private static int maxLength(Vector vector) {
		int len = 0;
		for (int i = 0; i < vector.size (); i++) {
			if (vector.get (i).toString ().length () > len) {
				len = vector.get (i).toString ().length ();
			}
		}
		return len;
	}

	/**
	 * Uses acc's file or directory permission string depending on the entry type, plus acc's owner
	 * and group, so every listed file gets the same three values.
	 */
	private static void addEntryInfo(File f, Account acc, Vector mods, Vector owners, Vector groups) {
		String mod = f.isFile () ? acc.getFilePermissions () : acc.getDirPermissions ();
		String owner = acc.getOwner ();
		String group = acc.getGroup ();
		mods.add (mod);
		owners.add (owner);
		groups.add (group);

	}

	/**
	 * Applies key=value pairs separated by ; to the one-element arrays, with keys matched in any
	 * letter case. Pairs that do not split into exactly two parts with a non-empty value are
	 * ignored.
	 */
	private static void parseListingAttributes(String userAttribute, char[] fileType, int[] nlink, String[] owner, String[] group, String[] linkname) {
		// key=value pairs separated by ';'
		String[] parts = StringUtils.split (userAttribute, ";", true, false);
		boolean containsLinkname = false;
		boolean containsType = false;
		for (int i = 0; i < parts.length; i++) {
			String[] split = StringUtils.split (parts[i], "=", true, false);
			if (split.length == 2 && split[1].length () > 0) {
				String attr = split[0].toLowerCase ();
				if (attr.equals ("filetype")) {
					// Only a one-character filetype value changes the type, but any filetype key
					// stops a linkname from forcing l.
					if (split[1].length () == 1) {
						fileType[0] = split[1].charAt (0);
					}
					containsType = true;
				} else if (attr.equals ("nlink")) {
					// A non-numeric nlink leaves the earlier value in place.
					try {
						nlink[0] = (int) StringUtils.parseLong (split[1]);
					} catch (Exception e) {
					}
				} else if (attr.equals ("owner")) {
					owner[0] = split[1];
				} else if (attr.equals ("ownergroup")) {
					group[0] = split[1];
				} else if (attr.equals ("linkname")) {
					linkname[0] = split[1];
					containsLinkname = true;
				}
			}
		}
		// A link target without an explicit filetype sets the type character to l, so
		// linkname=/x;owner=web lists with type l and owner web.
		if (containsLinkname && !containsType) {
			fileType[0] = 'l';
		}
	}
}
