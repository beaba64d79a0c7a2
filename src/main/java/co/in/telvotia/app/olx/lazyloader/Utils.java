package co.in.telvotia.app.olx.lazyloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils
{
    /**
     * Copies is into os until end of stream. A read or write error is thrown to the caller, and
     * neither stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        int count=0;
        byte[] bytes=new byte[buffer_size];
        while(true)
        {
            int read=is.read(bytes, count, buffer_size);
            if(read==-1)
                break;
            os.write(bytes, count, read);
        }
    }
}
