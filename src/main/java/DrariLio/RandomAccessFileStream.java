/*
 * Adapts a RandomAccessFile to OutputStream. Without append the file is recreated empty; with
 * append, writing starts at the current end. After close, calls to write, seek and getLength throw
 * IOException with "The file is closed."
 */
package DrariLio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class RandomAccessFileStream extends OutputStream
{
	private RandomAccessFile randomAccessFile = null;


	public RandomAccessFileStream(String fileName, boolean append) throws IOException
	{

			File file = new File(fileName);
			if (!file.exists())
			{
				if (file.createNewFile())
				{
					randomAccessFile = new RandomAccessFile(fileName, "rw");
				}
				else
				{
					throw new IOException("Failed to create file.");
				}
			}
			else
			{
				// The file is truncated by deleting and recreating it, so a failure in either step
				// raises an IOException.
				if (!append)
				{
					if (file.delete())
					{
						if (file.createNewFile())
						{
							randomAccessFile = new RandomAccessFile(fileName, "rw");
						}
						else
						{
							throw new IOException("Failed to create file.");
						}
					}
					else
					{
						throw new IOException("Failed to delete old file.");
					}
				}
				else
				{
					randomAccessFile = new RandomAccessFile(fileName, "rw");
					// Moving to the end keeps the existing content in append mode.
					seek(getLength());
				}
			}

	}

	public void write(int b) throws java.io.IOException
	{
		// Only the low 8 bits of b are written, as OutputStream requires.
		write(new byte[]{(byte)(b & 0xff)}, 0, 1);
	}

	public void write(byte[] b, int off, int len)
			throws java.io.IOException
	{
		if (randomAccessFile == null)
		{
			throw new IOException("The file is closed.");
		}
			randomAccessFile.write(b, off, len);
	}

	public void close() throws java.io.IOException
	{
		if (randomAccessFile != null)
		{
			randomAccessFile.close();
			// Clearing the field makes a second close do nothing.
			randomAccessFile = null;
		}
	}

	public void seek(long pos) throws IOException
	{
		if (randomAccessFile == null)
		{
			throw new IOException("The file is closed.");
		}
		randomAccessFile.seek(pos);
	}

	public long getLength() throws IOException
	{
		if (randomAccessFile == null)
		{
			throw new IOException("The file is closed.");
		}
		return randomAccessFile.length();
	}
}
