/*
 * Works on "/"-separated virtual paths with string operations alone. combine, composePath and
 * normalize build and clean paths, isOutside tests a path against a root, and mapToLocal appends a
 * normalized path to a local home. The rest works on local files: computeHash digests a byte
 * range, and readAttributes and writeAttributes move size, mode, owner and times between a file
 * and a FileAttributes. getStatusMessage maps a status code to text.
 */
package DrariLio;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Virtual ("/"-separated) paths of the SFTP and FTP sessions and their local files. */
class PathUtils {

    static boolean isAbsolute(String path) {
        // Only a leading "/" counts, so "" and "a/b" are relative.
        return path.startsWith("/");
    }

    /** base joined with path (path alone when absolute), normalized when asked. */
    static String combine(String base, String path, boolean normalize) {
        // combine("/a", "b", false) and combine("/a/", "b", false) both give "/a/b"; combine("/a",
        // "/x", false) gives "/x".
        String joined = isAbsolute(path) ? path : (base.endsWith("/") ? base : base + "/") + path;
        return normalize ? normalize(joined) : joined;
    }

    /** A local path: base joined with a relative path. */
    static String combine(String base, String relative) {
        return relative.isEmpty() ? base : new File(base, relative).getPath();
    }

    /** Joins the compound names of a REALPATH request onto path. */
    static String composePath(String path, String[] names) {
        for (String name : names) {
            // Names are joined in turn without normalizing, and an absolute name restarts the path
            // from itself.
            path = combine(path, name, false);
        }
        return path;
    }

    /** Drops "." and empty parts and applies ".."; a ".." above the root stays as "/..". */
    static String normalize(String path) {
        List<String> parts = new ArrayList<>();
        // "/a/./b/../c" gives "/a/c"; "/../x" keeps its ".." because nothing precedes it, giving
        // "/../x".
        for (String part : StringUtils.split(path, "/", false, false)) {
            if (part.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
                parts.remove(parts.size() - 1);
            } else if (!part.equals(".")) {
                parts.add(part);
            }
        }
        // The result always starts with "/", and no parts gives "/".
        return "/" + String.join("/", parts);
    }

    static boolean isOutside(String path, String root) {
        String p = normalize(path);
        String r = normalize(root);
        // A path is outside when it climbs above "/" or is neither the root nor under it. With
        // root "/home", "/home/u" is inside, but "/homer" is outside because the prefix test adds
        // "/". Root "/" admits every path that does not climb above it.
        return p.equals("/..") || p.startsWith("/../") || !(r.equals("/") || p.equals(r) || p.startsWith(r + "/"));
    }

    static String mapToLocal(String home, String path) {
        // Home "/srv" with path "a/../b" gives "/srv/b".
        return home + normalize(path);
    }

    static byte[] computeHash(String file, long offset, long length, String alg) throws Exception {
        // The algorithm name is mapped to a Java algorithm name by CryptoHelper.jcaHash.
        MessageDigest md = MessageDigest.getInstance(CryptoHelper.jcaHash(alg));
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            f.seek(offset);
            byte[] buf = new byte[65536];
            while (length > 0) {
                // Each read takes at most 64 KB and never more than the bytes left. Reaching the
                // end of the file stops early, so the digest covers only bytes that exist.
                int n = f.read(buf, 0, (int) Math.min(buf.length, length));
                if (n < 0) {
                    break;
                }
                md.update(buf, 0, n);
                length -= n;
            }
        }
        return md.digest();
    }

    /** Fills attrs from the local file; false when it does not exist. */
    static boolean readAttributes(String local, FileAttributes attrs, int version, boolean preserve) {
        Path p = Paths.get(local);
        try {
            PosixFileAttributes a = Files.readAttributes(p, PosixFileAttributes.class);
            attrs.setType(a.isDirectory() ? 2 : a.isSymbolicLink() ? 3 : a.isRegularFile() ? 1 : 5);
            attrs.setSize(a.size());
            int mode = 0;
            for (PosixFilePermission perm : a.permissions()) {
                // PosixFilePermission declares owner, group and others in mode-bit order, so 0400
                // shifted by the ordinal gives the bit: OWNER_READ 0 gives 0400, GROUP_WRITE 4
                // gives 020, OTHERS_EXECUTE 8 gives 01.
                mode |= 0400 >> perm.ordinal();
            }
            attrs.setPermissions(mode);
            attrs.setOwner(a.owner().getName(), (Integer) Files.getAttribute(p, "unix:uid"),
                    a.group().getName(), (Integer) Files.getAttribute(p, "unix:gid"));
            attrs.setTimes(a.lastAccessTime().toMillis(), a.creationTime().toMillis(), a.lastModifiedTime().toMillis());
            return true;
        } catch (java.nio.file.NoSuchFileException e) {
            return false;
        } catch (Exception e) {
            throw new FtpException(e, 2001, "Cannot read the attributes of \"" + local + "\": " + FtpException.messageOf(e));
        }
    }

    /** Applies the size, permissions and times that attrs carries. */
    static void writeAttributes(String local, FileAttributes attrs) throws Exception {
        File file = new File(local);
        if (!file.exists()) {
            throw new FtpException(2, "No such file: " + local);
        }
        int flags = attrs.getFlags();
        // Flag 0x1 sets the size, on regular files only; 0x4 sets permissions; 0x08 or 0x20 sets
        // times.
        if ((flags & 0x1) != 0 && file.isFile()) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(attrs.getSize());
            }
        }
        if ((flags & 0x4) != 0) {
            Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
            for (PosixFilePermission perm : PosixFilePermission.values()) {
                // Reverses the bit mapping used in readAttributes.
                if ((attrs.getPermissions() & (0400 >> perm.ordinal())) != 0) {
                    perms.add(perm);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), perms);
        }
        if ((flags & 0x28) != 0) {
            // A null creation time leaves it unchanged, and NOFOLLOW_LINKS sets the times of a
            // link itself.
            Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS)
                    .setTimes(FileTime.fromMillis(attrs.getModifiedTime()), FileTime.fromMillis(attrs.getAccessTime()), null);
        }
    }

    static String getStatusMessage(int status) {
        String[] texts = {"OK", "End of file", "No such file", "Permission denied", "Failure", "Bad message",
                "No connection", "Connection lost", "Operation unsupported", "Invalid handle", "No such path",
                "File already exists", "Write protected", "No media"};
        // The table covers codes 0 to 13; anything else, such as 14 or -1, gives "Error " followed
        // by the number.
        return status >= 0 && status < texts.length ? texts[status] : "Error " + status;
    }
}
