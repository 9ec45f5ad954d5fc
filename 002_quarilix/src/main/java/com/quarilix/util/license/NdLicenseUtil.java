/*
 * Writes a license key into keys.properties files under com/quarilix/licenseKeys, storing it under
 * the product name picked by the number before the key's first dash. main chooses the targets:
 * with -d and -trustlib it copies every known product key from the install's license directory
 * into the TrustLib tree under java.home; with -d alone it writes the given key under the
 * install's license directory; otherwise it updates each class path entry that already has a
 * keys.properties. Existing files are backed up to a .bck copy and rewritten with their other
 * properties kept, and missing ones are created. Failures are printed and recorded in the static
 * successful flag that wasSuccessful reports.
 */
package com.quarilix.util.license;

import com.quarilix.util.NdSystemProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility to apply a new license key to the key file
 *   com/quarilix/licenseKeys/keys.properties
 * The property name is the name of the product.
 */
public class NdLicenseUtil {
    // The names of product license keys that this product understands.
    private static final String [] PRODUCT_NAMES = {
        "Blank",
        "NdAdvisor",
        "NdPresenter",
        "NdAdvisorServer",
        "NdExpert",
        "NdInnovator",
        "NdAccessor",
        "NdDecisionGraph",
        "NdTester",
        "NdMBPADevelopment",
        "NdNdMBPADeployment",
        "NdDevelopment",
        "NdDeployment"
    };

    /**
     * The property file to modify that needs a license key.
     * All file names must live in the directory KEY_DIRECTORY.
     */
    private static final String[] KEY_FILE_NAMES = { "keys.properties" };

    /**
     * The directory where the keys.properties file is expected to be found.
     */
    private static final String KEY_DIRECTORY = "com/quarilix/licenseKeys";

    /**
     * True, if installing.
     *
     * If you are not installing, progress messages are printed.
     */
    private static boolean installing;

    /**
     * True, if everything worked so far.
     */
    private static boolean successful = true;

    /**
     * Get the product name based on the id.
     */
    private static String getProductName (int id) {
        // The key's numeric prefix is the array index, so a key starting 2- maps to NdPresenter
        // and 0- to Blank; a prefix at or past the array length gives null, which later makes the
        // Properties put fail with NullPointerException and the caller's catch mark the run
        // unsuccessful.
        return (id < PRODUCT_NAMES.length) ? PRODUCT_NAMES[id] : null;
    }

    /**
     * Write a backup copy of the archive.
     */
    private static void backupArchive(File archive, File backupName) throws FileNotFoundException, IOException {
        // installing only silences progress output; error messages still go to System.err.
        if (!installing)
            System.out.println(NdStrings.format("BackingUpArchiveTo", backupName.getAbsolutePath()));
        
        FilterInputStream inStream = new BufferedInputStream(new FileInputStream(archive));
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(backupName));
        // Copies in 32 KB chunks until read returns -1; an existing backup file is overwritten.
        byte[] buf = new byte [32768];
        int size;
        while ((size = inStream.read(buf)) != -1) {
            outStream.write(buf, 0, size);
        }
        inStream.close();
        outStream.close();
    }

    /**
     * Write a new key file that has only one property.
     */
    private static void writeNewLicenseArchive(File archive, String licenseKey)
            throws FileNotFoundException, IOException {
        if (!installing)
            System.out.println(NdStrings.format("UpdatingLicenseIn", archive.getAbsolutePath()));
        
        String archiveName = archive.getName();
        File newFile = new File(archive.getAbsolutePath());
        // Parent directories are created first because FileOutputStream cannot create the file
        // when they are missing.
        new File(newFile.getParent()).mkdirs();
        // The file is created before the key is parsed, so a bad key still leaves the file
        // existing but empty.
        FilterOutputStream outStream = new BufferedOutputStream(new FileOutputStream(newFile));
        if (!installing)
            System.out.println(NdStrings.format("WritingNewArchiveTo", newFile.getAbsolutePath()));
        try {
            // When the key has no dash, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException; a non-numeric prefix throws NumberFormatException;
            // both land in the catch below.
            String productName = getProductName(Integer.valueOf(licenseKey.substring(0, licenseKey.indexOf("-"))).intValue());
            Properties newProperties = new Properties();
            newProperties.put(productName, licenseKey);
            // save writes archiveName as a header comment and then the single entry; it is the
            // deprecated form of Properties.store.
            newProperties.save(outStream, archiveName);
        } catch (Exception e) {
            System.err.println("************************************");
            System.err.println(NdStrings.format("ErrorUpdatingLicenseIn", archive.getAbsolutePath()));
            System.err.println("************************************");
            successful = false;
        }
        outStream.close();
    }

    /**
     * Update an existing key file, keeping a backup copy.
     */
    private static void updateLicenseArchive (File file, String licenseKey) throws FileNotFoundException, IOException {
        if (!installing)
            System.out.println(NdStrings.format("UpdatingLicenseIn", file.getAbsolutePath()));
        
        String archiveName = file.getName();
        // The backup sits beside the file, e.g. keys.properties.bck in the same directory.
        File backupName = new File(file.getParent() + File.separator
                                   + archiveName + ".bck");
        File newFile = new File(file.getAbsolutePath());
        // The original is copied first and then read back from the backup, so the file can be
        // truncated and rewritten below while its old contents stay available.
        backupArchive (file, backupName);
        FilterInputStream inStream = new BufferedInputStream(new FileInputStream(backupName));
        if (!installing)
            System.out.println(NdStrings.format("WritingNewArchiveTo", newFile.getAbsolutePath()));
        try {
            String productName = getProductName(Integer.valueOf(licenseKey.substring(0, licenseKey.indexOf("-"))).intValue());
            Properties properties = new Properties ();
            properties.load (inStream);
            properties.put (productName, licenseKey);
            // The output is opened only after the key is parsed and the old properties loaded, so
            // a bad key leaves the original file untouched.
            FilterOutputStream outStream = new BufferedOutputStream(new FileOutputStream(newFile));
            properties.save(outStream, archiveName);
            outStream.close();
        } catch (Exception e) {
            System.err.println("************************************");
            System.err.println(NdStrings.format("ErrorUpdatingLicenseIn", file.getAbsolutePath()));
            System.err.println("************************************");
            successful = false;
        }
        inStream.close();
    }

    /**
     * Reads keys.properties from sourceDirectory's key directory and, for each product name
     * present there, applies its key to directory in PRODUCT_NAMES order.
     */
    private static void applyKeysFromDirectory (String directory, String sourceDirectory) {
        char dirChar = File.separatorChar;

        // Open a possible key.properties file
        String keydir = (sourceDirectory + dirChar + KEY_DIRECTORY).replace('/', File.separatorChar);
        // Check each key file
        for (int i=0; i<KEY_FILE_NAMES.length; i++) {
            File keyFile = new File(keydir + dirChar + KEY_FILE_NAMES[i]);
            BufferedInputStream inStream;
            try {
                // A missing source file is skipped without a message, so nothing is applied and
                // successful stays as it was.
                if (!keyFile.exists()) {
                    continue;
                }
                inStream = new BufferedInputStream(new FileInputStream(keyFile));
                Properties properties = new Properties();
                properties.load(inStream);
                inStream = null;
                for (int j=0; j<PRODUCT_NAMES.length; j++) {
                    String licenseKey = properties.getProperty(PRODUCT_NAMES[j]);
                    if (licenseKey != null) {
                        try {
                            // Each key rewrites the target file again through
                            // updateLicenseArchive, so the target ends up with one entry per
                            // product found, and each .bck holds the state from before that key.
                            applyLicenseKeyToDirectory (directory, licenseKey);
                        } catch (StringIndexOutOfBoundsException e) {
                            // Bad license key - ignore for installs.
                        } catch (NumberFormatException e) {
                            // Bad license key - ignore for installs.
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("************************************");
                e.printStackTrace();
                System.err.println(NdStrings.format("CannotUpdate", keyFile.getName()));
                System.err.println(
                        "************************************");
                successful = false;
            }
        }
    }

    private static void applyLicenseKeyToDirectory (String directory, String licenseKey) {
        char dirChar = File.separatorChar;

        // First open a possible key.properties file
        String keydir = (directory + dirChar + KEY_DIRECTORY).replace('/', File.separatorChar);

        // Check each key file
        for (int i=0; i<KEY_FILE_NAMES.length; i++) {
            File keyFile = new File(keydir + dirChar + KEY_FILE_NAMES[i]);
            try {
                // An existing file is updated after a backup; otherwise a new file holding only
                // this key is created along with its directories.
                if (keyFile.exists()) {
                    updateLicenseArchive(keyFile, licenseKey);
                } else {
                    writeNewLicenseArchive(keyFile, licenseKey);
                }
            } catch (Exception e) {
                System.err.println("************************************");
                e.printStackTrace();
                System.err.println(NdStrings.format("CannotUpdate", keyFile.getName()));
                System.err.println("************************************");
                successful = false;
            }
        }
    }

    /**
     * Reflects every failure since the class was loaded; nothing ever sets it back to true.
     */
    public static boolean wasSuccessful() {
        return successful;
    }

    public static void main (String[] args) {
        String license = null;
        String nu2Home = null;
        String javaHome = null;

        // Any value of the Blaze.Installing property turns off progress messages.
        installing = (NdSystemProperties.getSystemProperty("Blaze.Installing") != null);
        
        // Parse args
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-d")) {
                    // -d takes the next argument as the install directory; when -d is the last
                    // argument it has no effect.
                    if (++i < args.length) nu2Home = args[i];
                } else if (args[i].equals("-trustlib")) {
                    // -trustlib only records java.home and has an effect only together with -d.
                    javaHome = NdSystemProperties.getSystemProperty("java.home");
                } else {
                    // Any other argument is taken as the license key; when several are given, the
                    // last one wins.
                    license = args[i];
                }
            }
        }

        if (javaHome != null && nu2Home != null) {
            // Applying license keys to trustlib files.
            installing = true;
            // This mode ignores any license key argument and exits with status 0 whatever
            // successful holds.
            applyKeysFromDirectory(javaHome + "/TrustLib", nu2Home + "/license");
            System.exit(0);
        }

        if (null == license) {
            System.err.println("Usage: java com.quarilix.util.license.NdLicenseUtil" +
                    " [-d <install directory>]" +
                    " [-trustlib]" +
                    " <license key>");
           System.exit(1);
        }

        char dirChar = File.separatorChar;

        if (nu2Home == null) {
            // No install directory given - look for key files in the class path entries.
            String path = NdSystemProperties.getSystemProperty("java.class.path");
            String separator = NdSystemProperties.getSystemProperty("path.separator");
            // Each class path entry is treated as a directory; for a jar entry the built path lies
            // under the jar's name, which File.exists does not find, so such entries are passed
            // over.
            StringTokenizer tokenizer = new StringTokenizer(path, separator);
            boolean found = false;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                String filename = (token + dirChar + KEY_DIRECTORY + dirChar + "keys.properties").replace('/', File.separatorChar);
                File file = new File(filename);
                if (file.exists()) {
                    // We found one - apply the new license key to it.
                    found = true;
                    // Every matching class path entry is updated, not only the first one.
                    applyLicenseKeyToDirectory (token, license);
                }
            }
            if (!found) {
                // The not-found message is shown only when not installing, and main still returns
                // normally.
                if (!installing) {
                    System.err.println(NdStrings.getString("CannotFindAnyZipOrJarArchivesIn"));
                }
            }
        } else {
            // Apply the key in the license directory of the install directory.
            applyLicenseKeyToDirectory(nu2Home + "/license", license);
        }
    }
}
