import java.nio.file.Files;
import java.nio.file.Path;

import com.gallazo.nsec3.DataContainer;
import com.gallazo.nsec3.InvalidPasswordException;
import com.gallazo.nsec3.NSEC3;
import com.gallazo.nsec3.NSECMemoryStream;

/**
 * Example: adds files to an archive, saves it and reads it back
 * Usage: java -cp target/classes example/Example.java ARCHIVE PASSWORD FILE...
 */
public class Example {

    /**
     * Runs the example
     * @param args Archive path, password and files to add
     * @throws Exception Read or write error
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: java -cp target/classes example/Example.java ARCHIVE PASSWORD FILE...");
            System.exit(2);
        }

        Path archive = Path.of(args[0]);
        try {
            NSEC3 nsec = new NSEC3(args[1]);
            if (Files.exists(archive)) { nsec.load(new NSECMemoryStream(Files.readAllBytes(archive))); }

            nsec.createDirectory("files");
            for (int i = 2; i < args.length; i++) {
                Path file = Path.of(args[i]);
                nsec.add(file.getFileName().toString(), "files", Files.readAllBytes(file));
            }

            byte[] saved = nsec.save();
            Files.write(archive, saved);
            nsec.dispose();

            NSEC3 loaded = new NSEC3(args[1]);
            loaded.load(new NSECMemoryStream(saved));
            for (DataContainer dc : loaded.getItems()) {
                String path = dc.getPath().startsWith("/") ? dc.getName() : dc.getPath();
                System.out.println(dc.getPath() + ": " + loaded.get(path).length + " bytes, modified " + dc.getModified());
            }
            loaded.dispose();
        } catch (InvalidPasswordException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
