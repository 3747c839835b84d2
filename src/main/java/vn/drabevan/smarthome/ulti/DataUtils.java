package vn.drabevan.smarthome.ulti;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class DataUtils {
    /**
     * Convert a byte format value to unsigned int format value
     * 
     * @param value input byte format value
     * @return unsigned int value
     */
    public static final int Byte2Unsigned(byte value) { 
	    // Masking drops sign extension, so (byte) -1 becomes 255.
	    return ((int) value & 0xFF);               
	} 
    
    public static final int wordToInteger(byte[] word)
    {
    	// Reads the first two bytes as a signed big-endian short, so {0xFF, 0xFE} gives -2, while
    	// the two-byte variant gives 65534.
    	return ByteBuffer.wrap(word).getShort();
    }
    
    public static final int wordToInteger(byte high, byte low)
    {
    	// The result is unsigned 0..65535; for example, 0x12 and 0x34 give 4660.
    	return ((high & 0xFF) << 8) | (low & 0xFF);
    }
    
    public static final byte[] receiveDataFromStream(InputStream inputStream, int size) throws IOException
	{
		byte[] data = new byte[size];
		int readBytes = 0;
		try
		{
			// A single read may return fewer bytes than asked. A size of 0 returns an empty array.
			readBytes = inputStream.read(data, 0, size);
			// Stream ended before the requested amount was available
			if (readBytes < 0) throw new EOFException();

			// Keeps reading until exactly size bytes are filled, appending each chunk after those
			// already received.
			while (readBytes != size) // Not enough to read the whole part
			{
				int numRemainByte = size - readBytes;
				byte[] tmpBuffer = new byte[numRemainByte];
				int receivedRemainByte = inputStream.read(tmpBuffer, 0, numRemainByte);
				if (receivedRemainByte < 0) throw new EOFException();

				for (int i = 0; i < receivedRemainByte; ++i)
				{
					data[readBytes + i] = tmpBuffer[i];
				}

				readBytes += receivedRemainByte;
			}

			return data;
		}
		catch (IOException ex)
		{
			// Logs the error, then rethrows it so the caller still sees the failure.
			ex.printStackTrace();
			throw ex;
		}
	}
}
