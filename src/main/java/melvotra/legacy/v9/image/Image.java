package melvotra.legacy.v9.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * Legacy serialized image, resolved to a {@link melvotra.image.Image}
 * when deserialized.
 */
public class Image implements Serializable {
   /**
    * Ordinals are what gets stored in d_version, so constants must never be reordered or removed.
    * curr() is always the last constant, so appending one raises the version written by new
    * objects.
    */
   private static enum Version { VERSION_0000, VERSION_0001, VERSION_0002, VERSION_0003; public static Version curr() { return values()[values().length-1]; } }
   /**
    * Must stay 1, or streams written earlier fail to deserialize with an InvalidClassException.
    */
   static final long serialVersionUID = 1;

   //fields
   private Integer d_version = Version.curr().ordinal();
   private int d_width;
   private int d_height;
   /**
    * Serves as the fallback lookup when a stream carries no pixel data, and is also passed to
    * loadUnchecked on resolve.
    */
   private String d_filename; //used to aid in pickling.
   private IStreamSrc d_source;

   //serialization
   private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
      //read fields
      in.defaultReadObject();

      //get version
      int ver = (d_version == null) ? Version.VERSION_0001.ordinal() : d_version;

      //load data if necessary (corrupt version was used).
      if (ver < Version.VERSION_0003.ordinal()) {
         IStreamSrc src = null;

         // Streams older than VERSION_0003 carry a boolean after the default fields. False means
         // no pixel data follows, so the image is looked up by d_filename instead.
         if (!in.readBoolean()) {
            //given a corrupted image file in version 1, see if getting the image file from the filename will work.
            src = FileSystem.INSTANCE.getStreamSrc(d_filename, 3);
         } else {
            int cnt = in.readInt();
            if (cnt < 0)
               throw new InvalidObjectException("Invalid image data length: " + cnt);
            // Versions below 0002 hold raw BGR rows stored bottom-up with padding; version 0002
            // holds a byte buffer read through IOUtil.
            if (ver < Version.VERSION_0002.ordinal()) {
               //convert byte array to buffer image
               int redOffset = 2, greenOffset = 1, blueOffset = 0, pixelStride = 3;
               long rowLen = (long)d_width * pixelStride;
               // Rounds the row up to a multiple of 4 bytes. For example, width 5 gives 15 bytes,
               // padded to 16.
               rowLen = ((rowLen%4) == 0) ? rowLen : ((rowLen>>2)+1)<<2; //make sure scanlineLen is a multiple of 4.
               // Working in long keeps rowLen * d_height from overflowing int. The data must cover
               // every padded row before anything is read.
               if (d_width <= 0 || d_height <= 0 || rowLen * d_height > cnt)
                  throw new InvalidObjectException("Invalid image dimensions: " + d_width + "x" + d_height);
               int scanlineLen = (int)rowLen;

               //reading in a byte array.
               byte[] data = new byte[cnt];
               // All cnt bytes are consumed, including any beyond the last row, so the stream
               // stays aligned for what follows.
               in.readFully(data);

               //convert the data to an image
               src = createSrcFromLegacy(d_filename, data, d_width, d_height, scanlineLen, redOffset, greenOffset, blueOffset);
            } else {
               //reading in a byte buffer (version 0002)
               ByteBuffer buf = IOUtil.readByteBuffer(in, cnt, true, ByteOrder.nativeOrder());

               //convert buffer to streamsrc
               src = new ByteBufferStreamSrc(buf);
            }
         }

         //set the new image
         this.d_source   = src;
      }

      //set image version to current
      d_version   = Version.curr().ordinal();
   }

   /**
    * Create a stream source from a legacy format image, compressed with
    * {@link melvotra.image.Image#compress(BufferedImage)}.
    */
   private static IStreamSrc createSrcFromLegacy(String filename, byte[] data, int width, int height, int scanlineLen, int redOffset, int greenOffset, int blueOffset) throws IOException {
      assert data.length >= scanlineLen*height;

      //create buffered image
      BufferedImage img   = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

      //copy data (rows are stored bottom-up)
      for (int y = 0, idx = 0; y < height; y++, idx+=scanlineLen) {
         // yin flips the row index because rows are stored bottom-up. sidx steps 3 bytes per
         // pixel, and the per-row padding is skipped by idx advancing a whole scanlineLen.
         for (int x = 0, sidx = idx, yin = (height-y-1); x < width; x++, sidx+=3) {
            // Alpha is forced opaque; the legacy data has no alpha channel.
            img.setRGB(x, yin, (0xff000000)|((data[sidx+redOffset]&0xff)<<16)|((data[sidx+greenOffset]&0xff)<<8)|((data[sidx+blueOffset]&0xff)<<0));
         }
      }

      byte[] src = melvotra.image.Image.compress(img);
      // allocate returns null for a zero length.
      ByteBuffer buf = allocate(src.length);
      // flip sets the limit to the bytes written and the position to 0, so readers start at the
      // first byte.
      buf.put(src).flip();
      return new ByteBufferStreamSrc(buf);
   }

   /**
    * Allocate a byte buffer having the given length.
    * @param len Buffer capacity.
    * @return ByteBuffer with len capacity, or null if capacity is 0 or larger than size of an integer.
    */
   public static ByteBuffer allocate(long len) {
      //check limits
      if (len == 0 || len > Integer.MAX_VALUE)
         return null;

      //allocate buffer
      ByteBuffer buf = ByteBuffer.allocateDirect((int)len);
      // allocateDirect buffers start big-endian, so the order is set to native explicitly.
      buf.order(ByteOrder.nativeOrder());
      return buf;
   }

   //return image loaded from filename
   public Object readResolve() throws ObjectStreamException {
      // The legacy object is replaced by a new image built from the filename and whatever source
      // was read or looked up.
      return melvotra.image.Image.loadUnchecked(d_filename, d_source);
   }
}
