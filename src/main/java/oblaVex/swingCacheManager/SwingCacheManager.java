/*
 * Two-level LRU cache keyed by string. Objects live in an access-ordered map. A put that takes the
 * map over memoryCapacity writes the least recently used entry to a temp file and drops it from
 * memory, and a later get reads the file back into memory and deletes it. All public methods
 * synchronize on the manager, and eviction runs inside those calls.
 */
package oblaVex.swingCacheManager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A cache of objects by key: the latest used ones in memory (memoryCapacity of them); those pushed out
 * of memory are kept in files of the application's cache folder (diskCapacity of them, the oldest go
 * first) when they can be written (Serializable), the others are dropped. Usable from any thread.
 */
public class SwingCacheManager
{
    private final int diskCapacity;
    private final File folder;
    private final LinkedHashMap<String, Object> memory;
    /**
     * Keys of the objects held on disk, in the order they were written; the first entry is the
     * oldest and is the first removed when diskCapacity is reached.
     */
    private final LinkedHashMap<String, File> disk = new LinkedHashMap<>();

    public SwingCacheManager(final int memoryCapacity, int diskCapacity, Context context)
    {
        this.diskCapacity = diskCapacity;
        // A random folder per manager stops two caches from sharing or deleting each other's
        // files.
        folder = new File(context.getCacheDir(), "SwingCacheManager/" + UUID.randomUUID());
        // The true flag orders by access, so a get counts as use. With memoryCapacity 2, adding a,
        // adding b, getting a and then adding c writes b to disk, not a.
        memory = new LinkedHashMap<String, Object>(16, 0.75f, true)
        {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest)
            {
                if (size() <= memoryCapacity)
                    return false;
                writeToDisk(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    public synchronized void addObjectWithKey(String key, Object object)
    {
        // Removing first deletes any older disk copy of the key, so a stale file can't be read
        // back later.
        removeObjectWithKey(key);
        memory.put(key, object);
    }

    /** The object of that key, null when the cache has none */
    public synchronized Object getObjectWithKey(String key)
    {
        Object object = memory.get(key);
        // Only a memory miss consults the disk, and that takes the key off the disk map whether or
        // not the read succeeds.
        File file = (object == null) ? disk.remove(key) : null;
        if (file != null)
        {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
            {
                object = in.readObject();
                // Putting the object back may push another entry out of memory and onto disk.
                memory.put(key, object);
            }
            catch (IOException | ClassNotFoundException e)
            {
                Log.e("SwingMobile", "[SwingCacheManager]{getObjectWithKey} " + e);
            }
            // The file is deleted even when the read failed, so a failed read returns null and the
            // object is lost.
            file.delete();
        }
        return object;
    }

    public synchronized void removeObjectWithKey(String key)
    {
        memory.remove(key);
        File file = disk.remove(key);
        if (file != null)
            file.delete();
    }

    /** Empties the cache and deletes its files; it stays usable */
    public synchronized void release()
    {
        memory.clear();
        for (File file : disk.values())
            file.delete();
        disk.clear();
        // Deletes the folder once its files are gone; writeToDisk recreates it with mkdirs if the
        // cache is used again.
        folder.delete();
    }

    private void writeToDisk(String key, Object object)
    {
        // Objects that can't be serialized, and any object when diskCapacity is 0 or less, are
        // simply dropped from the cache.
        if (!(object instanceof Serializable) || diskCapacity <= 0)
            return;

        if (disk.size() >= diskCapacity)
            removeObjectWithKey(disk.keySet().iterator().next());

        File file = null;
        try
        {
            folder.mkdirs();
            file = File.createTempFile("object", null, folder);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
            {
                out.writeObject(object);
            }
            disk.put(key, file);
        }
        catch (IOException e)
        {
            Log.e("SwingMobile", "[SwingCacheManager]{writeToDisk} " + e);
            // After a failed write the partial file is deleted, and the object is not kept
            // anywhere.
            if (file != null)
                file.delete();
        }
    }
}
