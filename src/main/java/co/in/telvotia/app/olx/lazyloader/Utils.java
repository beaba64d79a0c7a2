package co.in.telvotia.app.olx.lazyloader;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils
{
    /**
     * Copies is into os until end of stream. Any exception ends the copy silently, and neither
     * stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            int count=0;
            byte[] bytes=new byte[buffer_size];
            while(true)
            {
                int read=is.read(bytes, count, buffer_size);
                if(read==-1)
                    break;
                os.write(bytes, count, read);
            }
        }catch(Exception ex){}
    }
}
