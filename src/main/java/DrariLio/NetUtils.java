/*
 * Static wrappers around Hashtable access, object monitors, System.arraycopy and InetAddress
 * lookups of the local host. Host lookups turn the checked UnknownHostException into an unchecked
 * FtpException.
 */
package DrariLio;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Small helpers for tables, locks, byte copies and the local host.
 */
final class NetUtils {

    private NetUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void put(Hashtable table, Object key, Object value) {
        table.put(key, value);
    }

    static Object get(Hashtable<?, ?> table, Object key) {
        return table.get(key);
    }

    static int size(Hashtable<?, ?> table) {
        return table.size();
    }

    static KeyEnumerator keys(Hashtable<?, ?> table) {
        ArrayList<Object> snapshot;
        // The keys are copied while holding the table's own lock, which Hashtable's methods also
        // use. The returned enumerator therefore walks a snapshot that later puts or removes
        // cannot change.
        synchronized (table) {
            snapshot = new ArrayList<>(table.keySet());
        }
        return new KeyEnumerator(snapshot.iterator());
    }

    /** Wakes every thread waiting on the lock. */
    static void wake(Object lock) {
        // notifyAll needs the lock's monitor; calling it outside synchronized throws
        // IllegalMonitorStateException.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    static void signal(Object lock) {
        // signal also wakes every waiter, not just one.
        wake(lock);
    }

    static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new FtpException(e);
        }
    }

    static String getLocalHostAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new FtpException(e);
        }
    }
}
