package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Just a set of utility functions related to CLI I/O.
 *
 */
final class CLIUtils {
    
    /** One reader over standard input, so lines it buffers ahead are kept for the next call. */
    private static final BufferedReader READER = new BufferedReader(new InputStreamReader(System.in));
    
    /** Private constructor to disallow instantiation.
     */
    private CLIUtils() {
    }
    
    
    
    /** Reads a line (a set of characters up to the carriage return).
     * 
     *  Prints out the prompt to the console before reading.
     * @return The trimmed line, or an empty string if a line cannot be read.
     */
    static String readLine() {
        // Let the user know we're expecting something.
        System.out.print("> ");
        
        // Read the line from standard input through the shared BufferedReader.
        try {
            String line = READER.readLine();
            // A null line means end of input, which is treated the same as an empty entry so
            // callers only need to handle "".
            if (line == null) {
                line = "";
            }
            return line.trim();
        } catch (IOException ex) {
            // Read failures are hidden as an empty line, which the menus treat as an unknown
            // choice.
            return "";
        }
    }
    
    

    
    
    /** Reads a string that was not empty. Strips whitespace from beginning/end.
     *
     * @return The supplied string.
     */
    static String readSomething() throws IOException {
        String s = readLine();
        // readLine has already trimmed the text, so a line of only spaces is rejected here too.
        if (s.isEmpty()) {
            throw new IOException("Input line contained no text.");
        }
        return s;
    }
    
    
    
    
    /** Reads an integer. NumberFormatExceptions are caught and turned into an IOException.
     *
     * @return The supplied number (if read successfully).
     */
    static int readInt() throws IOException {
        try {
            String intString = readLine();
            // The text is trimmed before parsing, so " 7 " gives 7, while an empty line or "7.5"
            // throws NumberFormatException.
            return Integer.parseInt(intString);
        } catch (NumberFormatException ex) {
            // Callers catch only IOException, so a bad number becomes an ordinary input error
            // rather than escaping to the top-level handler.
            throw new IOException(ex); // Translate NumberFormatExceptions to IOExceptions for easier handling on the UI end.
        }
    }
    
    
    
    
}
