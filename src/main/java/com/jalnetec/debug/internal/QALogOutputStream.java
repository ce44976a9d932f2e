/*
 * Wraps a QA log sink in an XorOutputStream keyed by qakey. The sink is either a growing memory
 * buffer or a named RecordOutputStream, and a matching QALogInputStreamImpl reads the stored bytes
 * back. The factory method sets exactly one of bao and recordStream, and the other methods branch
 * on which one is present. Record bracketing reaches only the record store, while clear and reset
 * also rewind the XOR stream's key position.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.IDebug;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.util.stream.XorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QALogOutputStream
{
   private static IDebug debug = com.jalnetec.debug.Debug.getDebug(524288L);
   private OutputStream out;
   private RecordOutputStream recordStream;
   private ByteArrayOutputStream bao;

   private final static byte[] qakey = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                                        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

   public static QALogOutputStream createRecordStoreLogger(String name) throws NimStoreException
   {
      OutputStream fileout;
      RecordOutputStream recordStream = new RecordOutputStream(name);
      // Passes the store's current size modulo the 64-byte key length as the starting key index.
      // For example, a store already holding 130 bytes starts at index 130 % 64 = 2.
      int index = (int)(recordStream.getSize() % qakey.length);
      fileout = new XorOutputStream(recordStream, qakey, index);
      return new QALogOutputStream(fileout, recordStream);
   }
   
   public static QALogOutputStream createMemoryLogger()
   {
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      OutputStream fileout = new XorOutputStream(bao, qakey);
      return new QALogOutputStream(fileout, bao);
   }
   
   private QALogOutputStream(OutputStream out, ByteArrayOutputStream bao)
   {
      this.out = out;
      this.bao = bao;
   }

   private QALogOutputStream(OutputStream out, RecordOutputStream rao)
   {
      this.out = out;
      this.recordStream = rao;
   }

   public OutputStream getOutputStream()
   {
      return out;
   }

   /**
    * Memory mode takes a snapshot of the buffer as it is now, so the returned stream does not see
    * later writes. Record mode flushes the XOR stream, then reads the records from the store. A
    * failure in record mode is logged as a warning and null is returned.
    */
   public QALogInputStreamImpl getInputStream()
   {
      QALogInputStreamImpl impl = null;
      if (bao != null)
      {
         try
         {
            bao.flush();
         }
         catch (IOException e)
         {
            debug.warn(e);
         }
         
         
         impl = new QALogInputStreamImpl(bao.toByteArray());
      }
      else
      {
         try
         {
            out.flush();
            impl = new QALogInputStreamImpl(recordStream);
         }
         catch (Exception ex)
         {
            debug.warn(ex);
            impl = null;
         }
      }

      return impl;
   }

   void onStartRecord()
   {
      if (recordStream != null)
      {
         recordStream.onStartRecord();
      }
   }

   /**
    * Any IOException comes from the record store. In memory mode both bracketing calls do nothing.
    */
   void onEndRecord() throws IOException
   {
      if (recordStream != null)
      {
         recordStream.onEndRecord();
      }
   }
   
   /**
    * Empties whichever sink is in use and rewinds the key, so the key position matches a log that
    * starts again from empty.
    */
   void clear()
   {
      if (bao != null)
      {
         bao.reset();
      }
      else
      {
         recordStream.clear();
      }
      
      ((XorOutputStream)out).resetKeyIndex();
   }

   void reset()
   {
      // where we begin writing again, we reset the key-position
      // so that our output key is predictable
      ((XorOutputStream)out).resetKeyIndex();
   }

   /**
    * Closes only the backing buffer or record store, not the XOR wrapper around it.
    */
   void close()
   {
      try
      {
         if (bao != null)
         {
            bao.close();
         }
         else
         {
            recordStream.close();
         }
      }
      catch (Exception ex)
      {
         // ignore any problems during close
      }

   }

   /**
    * Returns the record store's current size, or 0 in memory mode.
    */
   int getInitialSize()
   {
      return recordStream != null ? recordStream.getSize() : 0;
   }
}
