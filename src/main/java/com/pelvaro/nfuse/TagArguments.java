package com.pelvaro.nfuse;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TagArguments is a container object for the fields and values of the
 * attributes of an HTML tag.
 */
class TagArguments {

    /**
     * Creates a TagArguments object from the value of an HTML tag's
     * attributes.
     * @param s string to create TagArguments object out of
     */
    public TagArguments(String s) {
        this(s.getBytes(), 0, s.getBytes().length);
    }

    /**
     * Creates a TagArguments object from a portion of the value of an HTML
     * tag's attributes.
     * @param b byte buffer to create TagArguments object out of
     * @param start index of where in the buffer parsing should begin
     * @param end index at which parsing stops
     */
    public TagArguments(byte[] b, int start, int end) {

        TagArgument arg;

        int fieldStart, fieldEnd;
        int valStart, valEnd;
        int s = start;

        while (s < end && b[s] != ' ' && b[s] != '\t' && b[s] != '\r' && b[s] != '\n') {
            s++;
        }

        while (true) {
            while (s < end &&
                   (b[s] == ' ' || b[s] == '\t' || b[s] == '\r' || b[s] == '\n')) {
                s++;
            }

            if (s >= end) {
                // we're to the end of the buffer
                break;
            }

            fieldStart = s;

            if (fieldStart < end && b[fieldStart] == '\"') {
                // skip a leading quote on the field name
                fieldStart++;
            }

            s = fieldStart;
            while (s < end &&
                   !(
                     b[s] == ' ' || b[s] == '\t' || b[s] == '\r' || b[s] == '\n' ||
                       b[s] == '=' || b[s] == ':'
                   )
                  ) {
                s++;
            }

            fieldEnd = s;

            // skip the separators before the value
            while (
                   s < end &&
                     (b[s] == ' ' || b[s] == '\t' || b[s] == '\r' || b[s] == '\n' ||
                       b[s] == ':' || b[s] == '=')
                    ) {
                s++;
            }

            valStart = s;
            if (valStart < end && b[valStart] == '\"') {
                // we now have a quoted string
                valStart++;
                s = valStart;
                while (s < end && b[s] != '\"') {
                    s++;
                }

                if (s < end) {
                    // it wasn't unmatched
                    s++;
                }
            }
            else {
                while (s < end &&
                       !(b[s] == ' ' || b[s] == '\t' || b[s] == '\r' || b[s] == '\n')) {
                    s++;
                }
            }

            valEnd = s;
            if (valEnd > valStart && b[valEnd - 1] == '\"') {
                // drop the closing quote from the value
                valEnd--;
            }

            arg = new TagArgument();
            arg.field = new String(b, fieldStart, (fieldEnd - fieldStart));
            arg.value = new String(b, valStart, (valEnd - valStart));

            arguments.addElement(arg);
        }

        enumeration = arguments.elements();
    }
    /**
     * Private vector containing the individual TagArgument fields and
     * values.
     */
    private Vector arguments = new Vector();
    /**
     * Java enumeration object built and initialized from the arguments
     * vector
     */
    public Enumeration enumeration;

    /**
     * Function to determine if there are more enumerable arguments.
     * @return true if arguments remain to be picked off the arguments
     * enumeration.
     */
    public boolean hasMoreArguments() {
        return enumeration.hasMoreElements();
    }

    /**
     * Returns the next TagArgument from the argument enumeration
     * @return the next TagArgument is returned
     */
    public TagArgument nextArgument() {
        return (TagArgument)enumeration.nextElement();
    }

    /**
     * Resets the TagArguments enumeration to the beginning.
     */
    public void reset() {
        enumeration = arguments.elements();
    }
}
