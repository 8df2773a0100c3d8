/*
 * Holds one parsed name and value from an HTML tag's attributes.
 */
package com.pelvaro.nfuse;

class TagArgument {
    public String field;
    public String value;
}
