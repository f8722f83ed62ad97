package com.gallazo.nsec3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple and easy to use archive with encryption
 */
public class NSEC3 {

    private HashMap<String, DataContainer> data;
    private HashMap<Integer, DirectoryData> directories;
    private HashMap<String, Integer> directoryPaths;

    private byte[] password;

    /**
     * Constructor
     * @param pass Password
     */
    public NSEC3(String pass) {
        this.password = getKey(pass);
        data = new HashMap<String, DataContainer>();
        directories = new HashMap<Integer, DirectoryData>();
        directoryPaths = new HashMap<String, Integer>();
    }

    /**
     * Adds data to archive
     * @param name Name of item
     * @param directory Item directory
     * @param bytes Data bytes to add
     * @throws InvalidNameException Name is invalid
     * @throws DataExistsException If directory with that name exists
     * @throws DataNotFoundException If directory is specified but don't exists
     * @throws InvalidPasswordException Invalid input password
     */
    public void add(String name, String directory, byte[] bytes) throws InvalidNameException, DataExistsException, DataNotFoundException, InvalidPasswordException {
        if (!validString(name)) { throw new InvalidNameException(name); }

        directory = directory.trim();
        if (directory.endsWith("/")) { directory = directory.substring(0, directory.length() - 1); }

        String n = directory.equals("") ? name : directory + "/" + name;

        if (directoryExists(n)) { throw new DataExistsException(n); }

        byte[] encoded = this.encode(bytes);

        DataContainer dc = new DataContainer(name, directory, encoded);
        dc.offset = 0;
        dc.size = encoded.length;
        dc.modified = LocalDateTime.now(ZoneOffset.UTC);
        if (directory.equals("")) {
            dc.directory = 0;
        } else {
            if (!directoryExists(directory)) { throw new DataNotFoundException(directory); }
            dc.directory = this.directoryPaths.get(directory);
        }

        this.data.put(n, dc);
    }

    /**
     * Adds text data to archive
     * @param name Name of item
     * @param directory Item directory
     * @param value Text data to add
     * @throws InvalidNameException Name is invalid
     * @throws DataExistsException If directory with that name exists
     * @throws DataNotFoundException If directory is specified but don't exists
     * @throws InvalidPasswordException Invalid input password
     */
    public void add(String name, String directory, String value) throws InvalidNameException, DataExistsException, DataNotFoundException, InvalidPasswordException {
        this.add(name, directory, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates directory in archive
     * @param directory Full directory path
     */
    public void createDirectory(String directory) throws DataExistsException, InvalidNameException {
        if (directoryExists(directory)) { return; }
        if (dataExists(directory)) { throw new DataExistsException(directory); }

        String[] items = directory.split("/");

        int lastId = 0;
        for (String item : items) {
            if (!validString(item)) { throw new InvalidNameException(item); }

            DirectoryData parent = null;
            if (lastId != 0) { parent = this.directories.get(lastId); }

            String path = parent == null ? item : parent.path + "/" + item;

            if (!this.directoryExists(path)) {
                int id = 0;

                for (int a = 1; a < 99999; a++) {
                    boolean exists = false;
                    for (DirectoryData dd : this.directories.values()) {
                        if (dd.id == a) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        id = a;
                        break;
                    }
                }

                DirectoryData dd = new DirectoryData();
                dd.name = item;
                dd.id = id;
                dd.parent = lastId;

                if (parent != null) {
                    DirectoryData par = this.directories.get(parent.id);
                    par.childs.add(id);

                    this.directories.put(parent.id, par);
                }

                this.directories.put(id, dd);

                String fullPath = NSEC3.buildPath(this.directories, id);
                dd.path = fullPath;

                this.directories.put(id, dd);

                this.directoryPaths.put(fullPath, id);

                lastId = id;
            } else {
                lastId = this.directoryPaths.get(path);
            }
        }
    }

    /**
     * Removes directory from archive
     * @param directory Directory path
     * @throws DataNotFoundException If directory is not found
     */
    public void removeDirectory(String directory) throws DataNotFoundException {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        ids = this.removeDirectory(directory, ids);

        for (int id : ids) {
            for (String k : new ArrayList<String>(this.data.keySet())) {
                DataContainer dc = this.data.get(k);
                if (dc.directory == id) {
                    this.removeData(k);
                }
            }
        }
    }

    /**
     * Removes data from archive
     * @param name Data path
     * @throws DataNotFoundException If data is not found
     */
    public void removeData(String name) throws DataNotFoundException {
        if (!this.data.containsKey(name)) { throw new DataNotFoundException(name); }
        this.data.remove(name);
    }

    ArrayList<Integer> removeDirectory(String directory, ArrayList<Integer> ids) throws DataNotFoundException {
        if (!this.directoryExists(directory)) { throw new DataNotFoundException(directory); }

        int id = this.directoryPaths.get(directory);
        DirectoryData dd = this.directories.get(id);

        this.directories.remove(id);
        this.directoryPaths.remove(directory);

        ids.add(id);

        if (dd.parent > 0) {
            DirectoryData par = this.directories.get(dd.parent);
            // The parent is already gone when removing a subtree recursively
            if (par != null) {
                par.childs.removeIf(item -> item == id);

                this.directories.put(dd.parent, par);
            }
        }

        for (int dir : dd.childs) {
            ids = this.removeDirectory(this.directories.get(dir).path, ids);
        }
        return ids;
    }

    /**
     * Indicates whatever specified directory exists
     * @param directory Directory path
     * @return Whatever directories exists
     */
    public boolean directoryExists(String directory) {
        return this.directoryPaths.containsKey(directory);
    }

    /**
     * Indicates whatever specified data exists
     * @param data Data path
     * @return Whatever data exists
     */
    public boolean dataExists(String data) {
        return this.data.containsKey(data);
    }

    private boolean debug;

    /**
     * Enables or disables debugging
     * @param debug True if debugging enabled
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Gets bytes for the specified path
     * @param file File path
     * @return Data bytes
     * @throws DataNotFoundException If data is not found
     * @throws InvalidPasswordException Invalid input password
     */
    public byte[] get(String file) throws DataNotFoundException, InvalidPasswordException {
        byte[] b = this.tryGet(file);

        if (b == null) { throw new DataNotFoundException(file); }

        return b;
    }

    /**
     * Gets string for the specified path
     * @param file File path
     * @return Data string
     * @throws DataNotFoundException If data is not found
     * @throws InvalidPasswordException Invalid input password
     */
    public String getString(String file) throws DataNotFoundException, InvalidPasswordException {
        byte[] b = this.get(file);
        return new String(b, 0, b.length, StandardCharsets.UTF_8);
    }

    /**
     * Tries to get bytes for the specified path
     * @param file File path
     * @return Data bytes or null if data is not found
     * @throws InvalidPasswordException Invalid input password
     */
    public byte[] tryGet(String file) throws InvalidPasswordException {
        if (this.dataExists(file)) {
            DataContainer dc = this.data.get(file);

            if (dc.getData().length == 0) {
                byte[] buffer = new byte[(int)dc.size];
                this.stream.setPosition(this.offset + dc.offset);
                this.stream.read(buffer, 0, buffer.length);
                dc.data = buffer;
                this.data.put(file, dc);
            }

            return this.decode(dc.data);
        } else {
            return null;
        }
    }

    /**
     * Gets all items of archive
     * @return Items in archive
     */
    public Collection<DataContainer> getItems() {
        return this.data.values();
    }

    private INSECStream stream;
    private long offset;

    /**
     * Loads archive from stream
     * @param stream Data stream
     * @throws CorruptedDataException Archive is corrupted or invalid
     * @throws InvalidPasswordException Invalid input password
     */
    public void load(INSECStream stream) throws CorruptedDataException, InvalidPasswordException {
        if (stream.getLength() > 0) {
            stream.setPosition(0);

            byte[] lengthBytes = new byte[7];
            stream.read(lengthBytes, 0, lengthBytes.length);
            String length = new String(lengthBytes, 0, lengthBytes.length);
            int indexLength = Integer.parseInt(length);

            if (this.debug) { System.out.println("NSEC3 indexLength = " + indexLength); }

            byte[] indexBytes = new byte[indexLength];
            stream.read(indexBytes, 0, indexBytes.length);
            indexBytes = this.decode(indexBytes);

            String index = new String(indexBytes, 0, indexBytes.length, StandardCharsets.UTF_8);

            String[] sections = index.split("\n");

            this.data.clear();
            this.directories.clear();
            this.directoryPaths.clear();

            String[] pieces = sections.length == 1 ? new String[0] : sections[1].split(":");
            ArrayList<DirectoryData> items = new ArrayList<DirectoryData>();
            for (String piece : pieces) {
                DirectoryData dd = DirectoryData.input(piece);
                items.add(dd);
            }

            this.buildFromList(items);

            pieces = sections[0].isEmpty() ? new String[0] : sections[0].split(":");

            for (String piece : pieces) {
                if (this.debug) { System.out.println(piece); }

                DataContainer dc = DataContainer.input(piece);
                if (dc == null) { throw new CorruptedDataException(piece); }

                dc.path = NSEC3.buildPath(this.directories, dc.directory);

                this.data.put(dc.directory == 0 ? dc.getName() : dc.path + "/" + dc.getName(), dc);
            }

            stream.setPosition(0);

            this.offset = lengthBytes.length + indexLength;

            if (this.debug) { System.out.println("NSEC3 index: " + index); }
        }

        this.stream = stream;
    }

    /**
     * Saves entire archive structure
     * @return Archive data
     * @throws DataNotFoundException If some data wasn't found
     * @throws IOException Write error
     * @throws InvalidPasswordException Invalid input password
     */
    public byte[] save() throws DataNotFoundException, IOException, InvalidPasswordException {
        this.loadData();

        if (this.data.size() > 0 || this.directories.size() > 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ByteArrayOutputStream items = new ByteArrayOutputStream();

            StringBuilder sb = new StringBuilder();

            for (DataContainer dc : this.data.values()) {
                sb.append(dc.output(items.size())).append(":");

                items.write(dc.data);
            }

            sb = sb.replace(Math.max(sb.length() - 1, 0), sb.length(),  "").append("\n");
            for (DirectoryData dd : this.directories.values()) {
                sb.append(dd.output()).append(":");
            }

            String index = sb.substring(0, sb.length() - 1);

            byte[] indexBytes = this.encode(index.getBytes(StandardCharsets.UTF_8));

            byte[] lengthBytes = String.format("%1$7s", indexBytes.length).replaceAll(" ","0").getBytes(StandardCharsets.US_ASCII);

            byte[] itemBytes = items.toByteArray();

            bytes.write(lengthBytes);
            bytes.write(indexBytes);
            bytes.write(itemBytes);

            return bytes.toByteArray();
        }

        return new byte[0];
    }

    /**
     * Disposes object
     */
    public void dispose() {
        if (this.stream != null) {
            this.stream.close();
            this.stream = null;
        }
    }

    private byte[] encode(byte[] bytes) throws InvalidPasswordException { return this.algo(bytes, this.password, true); }
    private byte[] decode(byte[] bytes) throws InvalidPasswordException { return this.algo(bytes, this.password, false); }

    private byte[] algo(byte[] bytes, byte[] key, boolean encode) throws InvalidPasswordException {
        try {
            SecretKey k = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");

            c.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, k);

            return c.doFinal(bytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            throw new InvalidPasswordException();
        }
    }

    private void loadData() throws DataNotFoundException, InvalidPasswordException {
        if (this.stream != null) {
            for (String k : this.data.keySet()) {
                DataContainer dc = this.data.get(k);
                if (dc.data.length == 0 && dc.size > 0) {
                    this.get(k);
                }
            }
        }
    }

    private void buildFromList(ArrayList<DirectoryData> list) {
        HashMap<Integer, DirectoryData> output = new HashMap<Integer, DirectoryData>();
        HashMap<String, Integer> outputPaths = new HashMap<String, Integer>();

        HashMap<Integer, DirectoryData> byId = new HashMap<>();

        for (DirectoryData dd : list) {
            byId.put(dd.id, dd);
        }

        for (int k : byId.keySet()) {
            DirectoryData dd = byId.get(k);

            for (int childId : dd.childs) {
                DirectoryData child = byId.get(childId);
                child.parent = k;

                byId.put(childId, child);
            }
        }

        for (int k : byId.keySet()) {
            DirectoryData dd = byId.get(k);

            dd.path = NSEC3.buildPath(byId, k);
            output.put(k, dd);
            outputPaths.put(dd.path, k);
        }

        this.directories = output;
        this.directoryPaths = outputPaths;
    }

    private static byte[] getKey(String password) {
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            if (i >= password.length()) {
                key[i] = (byte)i;
            } else {
                key[i] = (byte)password.charAt(i);
            }
        }

        return key;
    }

    private static String buildPath(HashMap<Integer, DirectoryData> data, int id) {
        if (id == 0) { return ""; }

        ArrayList<String> path = buildPathRecursive(data, id);
        Collections.reverse(path);

        String buffer = "";
        for (String s : path) {
            buffer += s + "/";
        }

        return buffer.substring(0, buffer.length() - 1);
    }

    private static ArrayList<String> buildPathRecursive(HashMap<Integer, DirectoryData> data, int id, ArrayList<String> path) {
        DirectoryData dd = data.get(id);

        path.add(dd.name);

        if (dd.parent == 0) {
            return path;
        } else {
            return buildPathRecursive(data, dd.parent, path);
        }
    }

    private static ArrayList<String> buildPathRecursive(HashMap<Integer, DirectoryData> data, int id) { return buildPathRecursive(data, id, new ArrayList<String>()); }

    private static boolean validString(String s) {
        ArrayList<Character> invalid = new ArrayList<Character>();

        for (char c : new char[]{'\\', '/', ':', '*', '?', '"', '<', '>', '|'}) {
            invalid.add(c);
        }

        for (int i = 0; i < s.length(); i++) {
            if (invalid.contains(s.charAt(i))) { return false; }
        }

        return true;
    }
}
