// Stand-in for SnappyDB (com.snappydb): a file-backed key/value store. Values are serialized with
// Kryo, as SnappyDB does, so any class can be stored; Serializable classes (Joda dates among them)
// go through Java serialization. A read returns a fresh copy, and every write is saved at once.
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.JavaSerializer;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Each write re-reads the whole file and rewrites it under a lock on the DB class, so a write
 * costs more as the store grows. SnappyDB's LevelDB writes each entry on its own. Reads here come
 * from the map loaded at open or at this handle's last write.
 */
public class DB {
    private final File file;
    private HashMap<String, byte[]> map;

    DB(File file) throws SnappydbException {
        this.file = file;
        synchronized (DB.class) {
            map = load();
        }
    }

    private static Kryo kryo() {
        Kryo kryo = new Kryo();
        kryo.setInstantiatorStrategy(new StdInstantiatorStrategy());
        kryo.addDefaultSerializer(Serializable.class, JavaSerializer.class);
        return kryo;
    }

    public boolean isOpen() {
        return map != null;
    }

    public void close() throws SnappydbException {
        map = null;
    }

    public boolean exists(String key) {
        return map.containsKey(key);
    }

    public void put(String key, Object value) throws SnappydbException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Output out = new Output(bytes)) {
            kryo().writeClassAndObject(out, value);
        } catch (RuntimeException e) {
            throw new SnappydbException("Cannot store " + key, e);
        }
        write(key, bytes.toByteArray());
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        return className.cast(get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
        Object[] values = (Object[]) get(key);
        T[] array = (T[]) Array.newInstance(className, values.length);
        for (int i = 0; i < values.length; i++) array[i] = className.cast(values[i]);
        return array;
    }

    public void del(String key) throws SnappydbException {
        write(key, null);
    }

    private Object get(String key) throws SnappydbException {
        byte[] bytes = map.get(key);
        if (bytes == null) throw new SnappydbException("No value for " + key, null);
        try (Input in = new Input(bytes)) {
            return kryo().readClassAndObject(in);
        } catch (RuntimeException e) {
            throw new SnappydbException("Cannot read " + key, e);
        }
    }

    /** Re-reads the file first, so writes made through other handles are kept. */
    private void write(String key, byte[] value) throws SnappydbException {
        synchronized (DB.class) {
            map = load();
            if (value == null) map.remove(key);
            else map.put(key, value);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(map);
            } catch (IOException e) {
                throw new SnappydbException("Cannot write " + file, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, byte[]> load() throws SnappydbException {
        if (!file.exists()) return new HashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, byte[]>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SnappydbException("Cannot read " + file, e);
        }
    }
}
