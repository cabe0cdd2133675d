// Stand-in for the Radaee PDF library (no renderer): accepts a stream whose bytes start with "%PDF".
package com.radaee.pdf;

import com.radaee.util.PDFHttpStream;

import java.nio.charset.StandardCharsets;

public class Document
{
    private byte[] data;

    public int OpenStream(PDFHttpStream stream, String password)
    {
        byte[] bytes = stream.getData();
        if (bytes == null)
        {
            return -10;
        }
        if (bytes.length < 4 || !new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF"))
        {
            return -3;
        }
        data = bytes;
        return 0;
    }

    public void Close()
    {
        data = null;
    }
}
