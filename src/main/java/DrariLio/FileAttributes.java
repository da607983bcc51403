/*
 * Holds one file's SFTP attributes and moves them to and from the attribute block of the client's
 * protocol version. Timestamps are kept in milliseconds and go on the wire as seconds. The reader
 * turns version 3 times into the version 4+ modified-time bit 0x20, and the writer folds bits back
 * into the version 3 set. Fields the class does not keep are still read and discarded, so the
 * buffer ends up just past the block.
 */
package DrariLio;

/**
 * SFTP file attributes in the wire formats of versions 3 to 6 (draft-ietf-secsh-filexfer).
 * Flags are the version 4+ bits; version 3 uses 1 size, 2 uid/gid, 4 permissions, 8 times.
 */
class FileAttributes {

    private int flags;
    /**
     * Starts as a regular file (1) until a type byte or a version 3 mode sets it.
     */
    private int type = 1;
    private long size;
    private int uid;
    private int gid;
    private String owner = "";
    private String group = "";
    private int permissions;
    private long accessTime;
    private long createTime;
    private long modifiedTime;

    FileAttributes() {
    }

    /** Reads attributes sent by a client of the given version. */
    FileAttributes(SftpBuffer buf, int version) {
        flags = buf.readInt();
        if (version > 3) {
            // Only from version 4 does a type byte follow the flags.
            type = buf.readByte() & 0xff;
        }
        if ((flags & 0x1) != 0) {
            size = buf.readLong();
        }
        if (version <= 3) {
            if ((flags & 0x2) != 0) {
                uid = buf.readInt();
                gid = buf.readInt();
            }
            if ((flags & 0x4) != 0) {
                permissions = buf.readInt();
                // Version 3 sends no type byte, so the type comes from the file-kind bits of the
                // mode.
                type = typeOfMode(permissions);
            }
            if ((flags & 0x8) != 0) {
                // Version 3 times are unsigned 32-bit seconds. Masking first keeps values at or
                // above 2^31 from turning negative before the multiplication by 1000.
                accessTime = (buf.readInt() & 0xffffffffL) * 1000;
                modifiedTime = (buf.readInt() & 0xffffffffL) * 1000;
                // Marks the modified time as present in version 4+ terms, so write() emits it
                // again for a newer client.
                flags |= 0x20;
            }
        } else {
            if (version >= 6 && (flags & 0x400) != 0) {
                buf.readLong(); // allocation size
            }
            if ((flags & 0x80) != 0) {
                owner = buf.readString();
                group = buf.readString();
            }
            if ((flags & 0x4) != 0) {
                permissions = buf.readInt();
            }
            // One subseconds bit governs every timestamp that follows, each of which is then
            // followed by a 4-byte nanoseconds value.
            boolean subseconds = (flags & 0x100) != 0;
            if ((flags & 0x8) != 0) {
                accessTime = readTime(buf, subseconds);
            }
            if ((flags & 0x10) != 0) {
                createTime = readTime(buf, subseconds);
            }
            if ((flags & 0x20) != 0) {
                modifiedTime = readTime(buf, subseconds);
            }
            if (version >= 6 && (flags & 0x8000) != 0) {
                // This timestamp is read only to advance the buffer and is not stored.
                readTime(buf, subseconds);
            }
            if ((flags & 0x40) != 0) {
                buf.readBytes(); // ACL
            }
            if (version >= 5 && (flags & 0x200) != 0) {
                // Under flag 0x200, version 5 sends one int and version 6 sends two. Both are
                // discarded.
                buf.readInt();
                if (version >= 6) {
                    buf.readInt();
                }
            }
            if (version >= 6) {
                if ((flags & 0x800) != 0) {
                    buf.readByte();
                }
                if ((flags & 0x1000) != 0) {
                    buf.readString();
                }
                if ((flags & 0x2000) != 0) {
                    buf.readInt();
                }
                if ((flags & 0x4000) != 0) {
                    buf.readString();
                }
            }
        }
        // Extensions come as count name/data pairs, so 2 * count byte strings are read and
        // dropped.
        if ((flags & 0x80000000) != 0) {
            int count = buf.readInt();
            for (int i = 0; i < count * 2; i++) {
                buf.readBytes();
            }
        }
    }

    private static long readTime(SftpBuffer buf, boolean subseconds) {
        // Seconds become milliseconds, and nanoseconds are truncated to whole milliseconds. For
        // example, 10 s plus 250000000 ns gives 10250.
        long t = buf.readLong() * 1000;
        if (subseconds) {
            t += (buf.readInt() & 0xffffffffL) / 1000000;
        }
        return t;
    }

    static int typeOfMode(int mode) {
        int kind = mode & 0xf000;
        // Only bits 0xf000 of the mode count. For example, a mode of 0x41ED has kind 0x4000 and
        // gives type 2.
        return kind == 0x4000 ? 2 : kind == 0xa000 ? 3 : kind == 0x8000 || kind == 0 ? 1 : 5;
    }

    /** Writes the attributes for a client of the given version. */
    void write(SftpBuffer buf, int version) {
        if (version <= 3) {
            // The owner bit 0x80 or the uid bit maps to version 3 uid/gid (0x2), and any time bit
            // (0x08 or 0x20) maps to 0x8. For example, flags 0x25 give f = 0x5 | 0x8 = 0xD.
            int f = (flags & 0x5) | ((flags & 0x82) != 0 ? 0x2 : 0) | ((flags & 0x28) != 0 ? 0x8 : 0);
            buf.writeInt(f);
            if ((f & 0x1) != 0) {
                buf.writeLong(size);
            }
            if ((f & 0x2) != 0) {
                buf.writeInt(uid);
                buf.writeInt(gid);
            }
            if ((f & 0x4) != 0) {
                buf.writeInt(permissions);
            }
            if ((f & 0x8) != 0) {
                // Milliseconds are cut to 32-bit seconds, which is what version 3 holds.
                buf.writeInt((int) (accessTime / 1000));
                buf.writeInt((int) (modifiedTime / 1000));
            }
            return;
        }
        // Only the bits this method writes values for pass through, so the client never expects a
        // field that is missing from the block.
        int f = flags & (0x1 | 0x4 | 0x8 | 0x10 | 0x20 | 0x80 | (version >= 5 ? 0x200 : 0) | (version >= 6 ? 0x1000 : 0));
        buf.writeInt(f);
        buf.writeByte((byte) type);
        if ((f & 0x1) != 0) {
            buf.writeLong(size);
        }
        if ((f & 0x80) != 0) {
            // With no owner or group name, the numeric uid or gid is sent as a decimal string.
            buf.writeString(owner.isEmpty() ? uid + "" : owner);
            buf.writeString(group.isEmpty() ? gid + "" : group);
        }
        if ((f & 0x4) != 0) {
            // Only the low 12 permission bits are sent, because the file kind already travels in
            // the type byte.
            buf.writeInt(permissions & 0xfff);
        }
        if ((f & 0x8) != 0) {
            buf.writeLong(accessTime / 1000);
        }
        if ((f & 0x10) != 0) {
            buf.writeLong(createTime / 1000);
        }
        if ((f & 0x20) != 0) {
            buf.writeLong(modifiedTime / 1000);
        }
        if ((f & 0x200) != 0) {
            // The fields under 0x200 are written as zeros: one int for version 5 and two for
            // version 6.
            buf.writeInt(0);
            if (version >= 6) {
                buf.writeInt(0);
            }
        }
        if ((f & 0x1000) != 0) {
            // Every file is reported with this one generic MIME type.
            buf.writeString("application/octet-stream");
        }
    }

    /** ls style: type letter and rwx bits, e.g. "-rw-r--r--". */
    String getPermissionString() {
        // Type 2 gives "d", type 3 gives "l" and every other type gives "-". The three shifts then
        // read the owner, group and other bits. For example, type 2 with permissions 0755 gives
        // "drwxr-xr-x".
        StringBuilder sb = new StringBuilder(type == 2 ? "d" : type == 3 ? "l" : "-");
        for (int shift = 6; shift >= 0; shift -= 3) {
            int bits = permissions >> shift;
            sb.append((bits & 4) != 0 ? 'r' : '-').append((bits & 2) != 0 ? 'w' : '-').append((bits & 1) != 0 ? 'x' : '-');
        }
        return sb.toString();
    }

    int getFlags() {
        return flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    /** 1 file, 2 directory, 3 symbolic link, 5 other. */
    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    int getPermissions() {
        return permissions;
    }

    void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    String getOwner() {
        return owner;
    }

    String getGroup() {
        return group;
    }

    void setOwner(String owner, int uid, String group, int gid) {
        this.owner = owner;
        this.uid = uid;
        this.group = group;
        this.gid = gid;
    }

    /** Milliseconds since 1970. */
    long getModifiedTime() {
        return modifiedTime;
    }

    long getAccessTime() {
        return accessTime;
    }

    void setTimes(long access, long created, long modified) {
        accessTime = access;
        createTime = created;
        modifiedTime = modified;
    }
}
