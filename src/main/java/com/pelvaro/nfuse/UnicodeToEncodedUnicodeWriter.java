package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.Writer;

/*********************************************************
// Wraps a Writer class to encode the written data as
// Encoded Unicode
**********************************************************/
public class UnicodeToEncodedUnicodeWriter {

    Writer out = null;

    public UnicodeToEncodedUnicodeWriter(Writer out) {
	this.out = out;
    }

    public void println(String str) throws IOException {
	write(str + "\n");
    }

    public void write(String str) throws IOException {
	out.write(Utilities.UnicodeToEncodedUnicode(str, true));
    }
}
