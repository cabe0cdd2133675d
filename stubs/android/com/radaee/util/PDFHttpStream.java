// Stand-in for the Radaee PDF library: fetches a URL's bytes into memory.
package com.radaee.util;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFHttpStream
{
    private byte[] data;

    public boolean open(String url)
    {
        // As the platform refuses network use on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new NetworkOnMainThreadException();
        }
        data = null;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            in.close();
            data = out.toByteArray();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    public void close()
    {
        data = null;
    }

    public byte[] getData()
    {
        return data;
    }
}
