/*
 * Copies one file to another by byte streams, by file channels, or by writing it as a single zip
 * entry. The stream and channel copies return without action when both paths name the same file.
 */
package melvotra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Contains a selection of functions to copy files around.
 */

public class CopyFile
{
  public static void copy(File in, File out) throws IOException
  {
    // The whole file length becomes the per-call transfer limit for the channel copy.
    long len = in.length();
    copyFileChannel(in, out, len);
  }

  public static void copyFileStream(File in, File out) throws IOException
  {
    copyFileStream(in, out, 2 * 1024 * 1024);
  }

  public static void copyFileStream(File in, File out, int buffSize) throws IOException
  {
    // Opening the output truncates it, so copying a file onto itself would erase the source before
    // any read.
    if (FilenameManager.equal(in, out))
    {
      return;
    }

    try (FileInputStream fis  = new FileInputStream(in);
         FileOutputStream fos = new FileOutputStream(out))
    {
      byte[] buf = new byte[buffSize];
      int i = fis.read(buf);
      while (i != -1)
      {
        // Writes only the i bytes that this read returned, not the whole buffer.
        fos.write(buf, 0, i);
        i = fis.read(buf);
      }
    }
  }

  public static void copyAndZipFileStream(File in, File out) throws IOException
  {
    // Level -1 selects the default compression of the zip library.
    copyAndZipFileStream(in, out, 2 * 1024 * 1024, -1);
  }

  public static void copyAndZipFileStream(File in, File out, int level) throws IOException
  {
    copyAndZipFileStream(in, out, 2 * 1024 * 1024, level);
  }

  public static void copyAndZipFileStream(File in, File out, int buffSize, int level) throws IOException
  {
    try (FileInputStream fis  = new FileInputStream(in);
         ZipOutputStream zipFos = new ZipOutputStream(new FileOutputStream(out)))
    {
      zipFos.setLevel(level);
      // The entry is named after the input file's name alone, without its directory.
      zipFos.putNextEntry(new ZipEntry(in.getName()));
      byte[] buf = new byte[buffSize];
      int i = fis.read(buf);
      while (i != -1)
      {
        zipFos.write(buf, 0, i);
        i = fis.read(buf);
      }
    }
  }


  public static void copyFileChannel(File in, File out, long maxSize) throws IOException
  {
    if (FilenameManager.equal(in, out))
    {
      return;
    }

    FileInputStream fin = null;
    FileOutputStream fout = null;

    try
    {
      fin = new FileInputStream(in);
      fout = new FileOutputStream(out);
      FileChannel inC = fin.getChannel();
      FileChannel outC = fout.getChannel();

      long size = inC.size();
      long position = 0;

      while (position < size)
      {
        // transferTo may move fewer bytes than asked, so the loop advances by the count it returns
        // until the whole size is copied; maxSize caps each call.
        position += inC.transferTo(position, maxSize, outC);
      }
    }
    finally
    {
      // Both streams are closed even when opening or a transfer throws.
      IOUtil.closeSilently(fin);
      IOUtil.closeSilently(fout);
    }
  }
}
