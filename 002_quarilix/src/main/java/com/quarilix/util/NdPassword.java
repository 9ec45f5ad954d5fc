/*
 * Turns a text file into a password-protected form or back again. Every input line is read into
 * memory, and the first line that is neither blank nor a "//" comment decides which way to go.
 * Protecting encrypts all lines with the default CryptoService, Base64-encodes them and writes
 * them after a "PasswordProtected: 1" header. Unprotecting drops everything up to and including
 * that header, then decodes and decrypts the rest. Missing arguments are read from the console in
 * the order input file, output file, password.
 */
package com.quarilix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This is a command line program that protects and unprotects input files with a password.
 * A protected file starts with a "PasswordProtected: 1" header followed by the encrypted,
 * Base64 encoded lines.
 */
public class NdPassword
{

    /**
     * Private, so the class is only used through main.
     */
    private NdPassword() {}


    public static void main(String[] args)
    {
        try
        {
            // Any failure, such as a missing input file or a failed decryption, is printed to
            // standard error as a stack trace, and the program then returns normally.
            protectOrUnprotect(args);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.err);
        }
        return;
    }

    private static void protectOrUnprotect(String[] args) throws Exception
    {
        // The cipher is fetched before the arguments are checked, so it is obtained even when only
        // the usage text is printed.
        CryptoService cipher = CipherFactory.getDefaultCipher();

        // Each of the three positional arguments that is left out is prompted for below, so zero
        // to three arguments all run.
        if (args.length > 3)
        {
            System.out.println("Usage: java com.quarilix.util.NdPassword <input-file> <output-file> <password>");
            return;
        }

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

        String inputFilename;
        if (args.length < 1)
        {
            System.out.print(NdStrings.getString("EnterNameOfInputFile"));
            System.out.flush();
            inputFilename = console.readLine();
        }
        else
        {
            inputFilename = args[0];
        }

        // The whole file is buffered and the reader closed before any writer is opened, so the
        // output file may name the input file.
        BufferedReader reader = new BufferedReader(new FileReader(inputFilename));
        String line;
        Vector linesVector = new Vector();
        while ((line = reader.readLine()) != null)
        {
            linesVector.addElement(line);
        }
        String[] lines = new String[linesVector.size()];
        linesVector.copyInto(lines);
        reader.close();

        // The first line that is neither empty nor a comment decides whether the file is already protected
        boolean unprotecting = false;
        int i;
        for (i = 0; i < lines.length; i++)
        {
            line = lines[i].trim();
            if (line.startsWith("//") || line.equals(""))
            {
                continue;
            }

            // A significant line that is not a header ends the scan with unprotecting still false,
            // so the whole file, comments included, is encrypted.
            if (!line.startsWith("PasswordProtected:"))
                break;

            // Takes everything after the first colon, so "PasswordProtected: 1" yields " 1", which
            // is trimmed before the check; another value such as "2" throws with the untrimmed
            // value in the message.
            String restOfLine = line.substring(line.indexOf(':') + 1, line.length());

            if (!restOfLine.trim().equals("1"))
            {
                throw new RuntimeException(NdStrings.getString("InvalidResourceEncodingType") + restOfLine + "'");
            }

            unprotecting = true;
            // Keeps only the lines after the header; comment and blank lines before it are dropped
            // too. For lines "// note", "PasswordProtected: 1", "line A", i is 1, baseOffset is 2
            // and one line remains.
            int baseOffset = i + 1;
            String[] newLines = new String[lines.length - baseOffset];
            System.arraycopy(lines, baseOffset, newLines, 0, newLines.length);
            lines = newLines;
            break;
        }

        String outputFilename;
        // The output name is asked for only after the input file has been read and classified.
        if (args.length < 2)
        {
            System.out.print(NdStrings.getString("EnterNameOfOutputFile"));
            System.out.flush();
            outputFilename = console.readLine();
        }
        else
        {
            outputFilename = args[1];
        }

        String password;
        if (args.length < 3)
        {
            System.out.print(NdStrings.getString("EnterPassword"));
            System.out.flush();
            password = console.readLine();
        }
        else
        {
            password = args[2];
        }

        try
        {
            BufferedWriter writer;
            if (unprotecting)
            {
                System.out.println(NdStrings.format2("UnprotectingFromTo", inputFilename, outputFilename));
                String[] decryptedLines = cipher.decryptStrings(
                        NdBase64.decode(lines, 0, lines.length),
                        password);
                writer = new BufferedWriter(new FileWriter(outputFilename));
                for (i = 0; i < decryptedLines.length; i++)
                {
                    line = decryptedLines[i];
                    writer.write(line, 0, line.length());
                    writer.newLine();
                }
            }
            else
            {
                System.out.println(NdStrings.format2("ProtectingFromTo", inputFilename, outputFilename));
                // All lines are encrypted in one call, and each encoded string is then written on
                // its own line after the header.
                String[] encryptedStrings = NdBase64.encode(cipher.encryptStrings(lines, password));
                writer = new BufferedWriter(new FileWriter(outputFilename));
                // The header is written exactly as the scan above expects it, so a protected file
                // can be fed back in to unprotect it.
                String success = "PasswordProtected: 1";
                writer.write(success, 0, success.length());
                writer.newLine();
                for (i = 0; i < encryptedStrings.length; i++)
                {
                    String s = encryptedStrings[i];
                    writer.write(s, 0, s.length());
                    writer.newLine();
                }
            }
            writer.close();
        }
        catch (CodecException e)
        {
            // Only the codec message is kept; it reaches standard error through the handler in
            // main.
            throw new RuntimeException(e.getMessage());
        }
    }

}
