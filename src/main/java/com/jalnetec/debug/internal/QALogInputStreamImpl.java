/*
 * Reads QA log bytes back, either from one in-memory array or record by record from a
 * RecordOutputStream. In record mode it loads the next record's array whenever the current one
 * runs out. Both modes share data and currentIndex, so record mode reuses the memory-mode copy
 * routine. At end of data, a set logger field is cleared and released.
 */
package com.jalnetec.debug.internal;

import java.io.IOException;
import java.io.InputStream;

class QALogInputStreamImpl extends InputStream
{

   private int currentIndex;
   private byte[] data;
   private boolean memData;

   private RecordOutputStream recordStream;
   private int currentRecord;
   private int totalRecords;
   QALoggerImpl logger;

   QALogInputStreamImpl(byte[] data)
   {
      this.data = data;
      memData = true;
   }

   QALogInputStreamImpl(RecordOutputStream recordStream)
   {
      this.recordStream = recordStream;
      memData = false;
      totalRecords = recordStream.getNumberOfRecords();
      readNextRecord();
   }

   public int read(byte[] buffer, int offset, int len)
   {
      return memData ? readMemData(buffer, offset, len) : readRecordData(buffer, offset, len);
   }

   /**
    * Copies as many bytes as remain, capped by len and by the room after offset. For example, with
    * 100 bytes left and len 512 it copies 100. It returns -1 once data is null or fully read.
    */
   private int readMemData(byte[] buffer, int offset, int len)
   {
      int send = -1;
      if (data != null && currentIndex != data.length)
      {
         send = data.length - currentIndex;
         if (len > (buffer.length - offset))
         {
            len = (buffer.length - offset);
         }

         send = len <= send ? len : send;
         System.arraycopy(data, currentIndex, buffer, offset, send);
         currentIndex += send;

      }
      else
      {
         if (memData && logger != null)
         {
            logger.clear();
            logger = null;
         }
      }
      return send;
   }

   private int readRecordData(byte[] buffer, int offset, int len)
   {
      int read = readMemData(buffer, offset, len);
      // An exhausted record is not end of stream: the next record is loaded and the read retried.
      // As a result, one call never returns bytes from two records.
      if (read == -1)
      {
         if (readNextRecord())
         {
            read = readMemData(buffer, offset, len);
         }
         else
         {

            if (logger != null)
            {
               logger.clear();
               logger = null;
            }

            read = -1;
         }
      }
      return read;
   }

   private boolean readNextRecord()
   {
      // Records are numbered from 1: the constructor's call moves currentRecord from 0 to 1, and
      // loading stops after totalRecords.
      currentRecord++;

      boolean newRecordRead = false;

      if (currentRecord <= totalRecords)
      {

         data = recordStream.getRecordData(currentRecord);

         currentIndex = 0;
         newRecordRead = true;
      }

      return newRecordRead;
   }

   public int read() throws IOException
   {
      // a slow implementation, does not need to be efficient
      byte[] aByte = new byte[1];

      int rslt = read(aByte);

      // Masks the byte to 0..255 so that a stored 0xFF is not mistaken for the -1 end-of-stream
      // result.
      return rslt == -1 ? -1 : (aByte[0] & 0xFF);
   }
}
