/*
 * Command-line tool that either password-protects a text file or removes that protection, choosing
 * the direction from the input itself. Missing arguments are prompted for on standard input in the
 * order input file, output file, password, and the input file is read completely before the later
 * prompts appear. A protected file starts with a PasswordProtected: 1 header. Protecting runs
 * PasswordCipher.encrypt and then LineEncoder.encode and writes the header first, while
 * unprotecting reverses both steps. ProtectionException is rethrown as a RuntimeException carrying
 * its message, and main prints the trace of any exception to standard error.
 */
package com.quarilix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Vector;

public class NdPassword {

    private NdPassword () {

        // not meant to be instantiated
    }

    public static void main (String[] args) {

        try {
            processFile(args);
        }
        catch (Exception exception) {
            exception.printStackTrace(System.err);
        }
    }

    private static void processFile (String[] args) throws Exception {

        boolean encrypt = true;
        BufferedReader reader;
        String inputFileName;
        String outputFileName;
        String password;

        // More than three arguments only prints the usage line; fewer arguments are filled in by
        // prompts.
        if (args.length > 3) {
            System.out.println("Usage: java com.quarilix.util.NdPassword <input-file> <output-file> <password>");
            return;
        }
            
        BufferedReader systemIn = new BufferedReader(new InputStreamReader(System.in));

        if (args.length < 1) {
            System.out.print(NdStrings.getString("EnterNameOfInputFile"));
            System.out.flush();
            inputFileName = systemIn.readLine();
        }
        else inputFileName = args[0];

        reader = new BufferedReader(new FileReader(inputFileName));
        Vector lines = new Vector();

        String line = reader.readLine();

        while (line != null) {
            lines.addElement(line);
            line = reader.readLine();
        }

        String[] inLines = new String[lines.size()];
        lines.copyInto(inLines);
        reader.close();

        // Only the first line that is neither blank nor a // comment decides the mode: a
        // PasswordProtected header switches to unprotecting, and anything else leaves encrypt
        // true.
        for (int i = 0; i < inLines.length; i++) {

            line = inLines[i].trim();

            if (line.startsWith("//") || line.equals("")) continue;   // Skip blank or comment lines.

            else if (line.startsWith("PasswordProtected:")) {

                encrypt = false;
                // Everything after the first colon is the type; for PasswordProtected: 1 it is "
                // 1", which trims to 1, the only accepted value.
                String type = line.substring(line.indexOf(':') + 1, line.length());

                if (!type.trim().equals("1")) {
                    throw new RuntimeException(NdStrings.getString("InvalidResourceEncodingType") + type + '\'');
                }

                // Throw away the 'PasswordProtected' flag line.
                String[] newInStrings = new String[inLines.length - i - 1];
                // Copying from i + 1 drops the header and any blank or comment lines before it, so
                // decoding sees only payload lines.
                System.arraycopy(inLines, i + 1, newInStrings, 0, newInStrings.length);
                inLines = newInStrings;
            }

            break;  // Only the first significant line is examined.
        }

        BufferedWriter writer;

        if (args.length < 2) {
            System.out.print(NdStrings.getString("EnterNameOfOutputFile"));
            System.out.flush();
            outputFileName = systemIn.readLine();
        }
        else outputFileName = args[1];

        if (args.length < 3) {
            System.out.print(NdStrings.getString("EnterPassword"));
            System.out.flush();
            password = systemIn.readLine();
        }
        else password = args[2];

        if (encrypt) {

            try {
                String[] encoded;

                System.out.println(NdStrings.getString("ProtectingFromTo", inputFileName, outputFileName));

                encoded = PasswordCipher.encrypt(inLines, password);
                encoded = LineEncoder.encode(encoded);

                writer = new BufferedWriter(new FileWriter(outputFileName));
                // The header is written unencrypted, so a later run on this output detects it and
                // unprotects.
                String flag = "PasswordProtected: 1";
                writer.write(flag, 0, flag.length());
                writer.newLine();

                for (int i = 0; i < encoded.length; i++) {
                    writer.write(encoded[i], 0, encoded[i].length());
                    writer.newLine();
                }

                writer.close();
            }
            catch (ProtectionException pE) {
                throw new RuntimeException(pE.getMessage());
            }
        }
        else {
            try {
                System.out.println(NdStrings.getString("UnprotectingFromTo", inputFileName, outputFileName));
                // Decoding comes before decryption, the reverse of the order used when protecting.
                inLines = LineEncoder.decode(inLines, 0, inLines.length);
                inLines = PasswordCipher.decrypt(inLines, password);

                writer = new BufferedWriter(new FileWriter(outputFileName));
                for (int i = 0; i < inLines.length; i++) {
                    writer.write(inLines[i], 0, inLines[i].length());
                    writer.newLine();
                }

                writer.close();
            }
            catch (ProtectionException pE) {
                throw new RuntimeException(pE.getMessage());
            }
        }
    }
}
