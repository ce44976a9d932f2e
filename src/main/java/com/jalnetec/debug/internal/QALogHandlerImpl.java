/*
 * Uploads the QA log to the server in chunks of 10240 bytes. startRequest takes the log size and
 * stream from QALogger, and createRequest fills the next chunk and builds a QAUploadRequest.
 * uploadComplete is called back with a log id and either builds the next chunk request or reports
 * completion. Each request carries the id from the previous one, so chunks go out strictly one
 * after another. The stream, chunk counters and inProgress are shared state; cancelRequest clears
 * inProgress, and discard also drops the buffer and request.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.INetwork;
import com.jalnetec.nb.internal.network.NBHttpNetwork;
import com.jalnetec.nb.internal.network.NBTCPNetwork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class QALogHandlerImpl extends QALogHandler
{
   private boolean inProgress = false;
   private QAUploadRequest qaUploadRequest;
   private QALogUploadListener qaLogUploadListener;
   private int totalSize;
   private int totalChunks;
   private int currentChunk;
   private String logid;
   InputStream in;
   private byte[] uploadData;

   INetwork qaNetwork;
   /**
    * 10240 bytes. Every chunk except the last has exactly this size.
    */
   private final int UPLOAD_CHUNK = 10 * 1024;

   public QALogHandlerImpl(IClientConfig clientQAConfig, QALogUploadListener qaLogUploadListener)
   {
      this.qaLogUploadListener = qaLogUploadListener;
      // If the client config reports flag 8 enabled, the HTTP network is used, otherwise TCP. Both
      // get the same PAL and config.
      if (clientQAConfig.isEnabled(8))
      {
         this.qaNetwork = new NBHttpNetwork(NBInternal.getNBInternal().getPAL(), clientQAConfig, true);
      }
      else
      {
         this.qaNetwork = new NBTCPNetwork(NBInternal.getNBInternal().getPAL(), clientQAConfig, true);
      }
   }

   public void cancelRequest()
   {
      // Only a request that has been started is cancelled. inProgress is cleared either way, which
      // lets startRequest run again.
      if (inProgress && qaUploadRequest != null)
      {
         qaUploadRequest.cancel();
      }
      inProgress = false;
   }

   public void discard()
   {
      uploadData = null;
      inProgress = false;
      qaUploadRequest = null;
   }

   public boolean isRequestInProgress()
   {
      return inProgress;
   }

   public void startRequest() throws IllegalStateException
   {
      if (inProgress)
      {
         throw new IllegalStateException("Request is in progress");
      }
      this.totalSize = QALogger.getSize();

      // An empty log reports error 66 to the listener and leaves inProgress false, so no request
      // is built.
      if (totalSize == 0)
      {
         qaLogUploadListener.onRequestError(new NBException(66, "No QA Log Data"), this);
      }
      else
      {
         in = QALogger.getInputStream();
         currentChunk = 0;

         // Ceiling division: 25000 bytes gives 25000 / 10240 = 2 with a remainder, so totalChunks
         // becomes 3.
         totalChunks = totalSize / UPLOAD_CHUNK;

         if (totalSize % UPLOAD_CHUNK != 0)
         {
            totalChunks++;
         }
         if (BuildConfig.DEBUG)
         {
            com.jalnetec.debug.Debug.log("Uploading QA Log", 524288L, (byte) 8);
            com.jalnetec.debug.Debug.log("Total Size " + totalSize, 524288L, (byte) 8);
            com.jalnetec.debug.Debug.log("Total Chunks " + totalChunks, 524288L, (byte) 8);
         }
         // The first chunk is sent with an empty log id; later chunks carry the id delivered with
         // the previous completion.
         logid = "";

         // inProgress is set before onRequestStart runs, so a startRequest issued from that
         // callback throws.
         inProgress = true;
         createRequest();
         qaLogUploadListener.onRequestStart(this);
         qaUploadRequest.start();
      }
   }

   /**
    * Advances past the chunk just acknowledged. After the last chunk it reports the total size and
    * completion to the listener, then discard resets the handler so a new upload can start.
    */
   void uploadComplete(String logid)
   {
      this.logid = logid;
      currentChunk++;

      if (currentChunk < totalChunks)
      {
         createRequest();
         qaUploadRequest.start();
      }
      else
      {
         qaLogUploadListener.uploadComplete(logid, totalSize, this);
         qaLogUploadListener.onRequestComplete(this);
         discard();

      }
   }

   private void createRequest()
   {
      int chunklen = UPLOAD_CHUNK;
      // Trims the last chunk to what remains. With 25000 bytes, chunk 2 would end at 30720, so it
      // gets 25000 - 20480 = 4520 bytes.
      if (currentChunk * UPLOAD_CHUNK + UPLOAD_CHUNK > totalSize)
      {
         chunklen = totalSize - (currentChunk * UPLOAD_CHUNK);
      }

      fillChunk(chunklen);

      // The request gets the chunk bytes together with its index, the total chunk count and its
      // byte offset currentChunk * 10240 within the whole log.
      qaUploadRequest = new QAUploadRequest(qaNetwork, logid, currentChunk, totalChunks, uploadData, currentChunk
            * UPLOAD_CHUNK, chunklen, this, qaLogUploadListener);
      if (BuildConfig.DEBUG)
      {
         com.jalnetec.debug.Debug.log("Uploading Chunk " + currentChunk, 524288L, (byte) 8);
      }

   }

   /**
    * Reads up to chunklen bytes from the shared stream in 512-byte steps and stops early at end of
    * stream. Because the stream is only read forward, chunks must be filled in index order.
    */
   private void fillChunk(int chunklen)
   {

      try
      {

         ByteArrayOutputStream bout = new ByteArrayOutputStream(chunklen);

         byte[] data = new byte[512];

         int read, totalRead = 0;
         while (totalRead < chunklen)
         {
            read = in.read(data, 0, Math.min(data.length, chunklen - totalRead));
            if (read == -1)
            {
               break;
            }
            bout.write(data, 0, read);
            totalRead += read;
         }

         bout.flush();

         uploadData = bout.toByteArray();

      }
      catch (Exception ex)
      {
         com.jalnetec.debug.Debug.log(ex, 524288L, (byte) 8);
      }

   }
}
