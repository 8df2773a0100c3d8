/*
 * Turns a byte stream, given directly or opened from a file name, into text using the named
 * charset. openInput must run before readChar or closeInput, since it builds the buffered reader
 * they use. readInputEOF opens the reader, reads every character to the end, closes it and returns
 * the text, or returns null after a read error.
 */
package com.pelvaro.nfuse;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamConverterReader {

    String m_InputFormat;
    InputStreamReader m_isr;
    InputStream m_InputStream;
    StringBuffer m_buffer;
    Reader m_in; 


    StreamConverterReader (String charset, InputStream inputStream) {
      m_InputFormat = charset;
      m_InputStream = inputStream;
    }

    StreamConverterReader (String charset, String filename)
      throws PNException
    {
      m_InputFormat = charset;

      try
        {
        m_InputStream= new FileInputStream(filename);
	      }
      catch (IOException ex) 
        {
  	    ex.printStackTrace();
        System.out.println(ex.toString());
        m_InputStream = null;
      // A file that can't be opened is reported as a BadTemplate PNException that carries the file
      // name.
      throw (new PNException("BadTemplate", filename));
    }


    }

    int available () {
        try
          {
          return m_InputStream.available();
          }
       catch (IOException ex)
        {
        ex.printStackTrace();
        // -1 signals a failed query, not a count.
        return -1;
       }
      }

    void closeInput () {
        try
        {
        m_in.close();
        }
        catch (IOException ex)
        {
        ex.printStackTrace();
        }
      }

    int openInput () {
       try
       {
       // An unknown charset name raises an IOException here, so it gives -1 like other open
       // failures.
       m_isr = new InputStreamReader(m_InputStream,
                    m_InputFormat);
       m_in = new BufferedReader(m_isr);
       return 0;
       }
       catch (IOException ex)
       {
         ex.printStackTrace();
         return -1;
       }
     }


    int readChar () {
       int result = -1;
       try {
           result=m_in.read();
       }
       catch (java.io.IOException ex) {
	         System.out.println(" Exception catched");
           ex.printStackTrace();
       }
       // Returns -1 both at end of input and after a read error.
       return (result);
    }


    String readInputEOF () {
       int character;
       openInput ();
       m_buffer = new StringBuffer();
       try {
         while ( (character = m_in.read()) > -1 ) { 
           m_buffer.append( (char) character );
         }
         closeInput ();
         return (m_buffer.toString ());
       }
       catch (IOException ex) {
         ex.printStackTrace();
         closeInput ();
         return null;
       }
    }
}
