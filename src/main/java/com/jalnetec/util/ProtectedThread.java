package com.jalnetec.util;

import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;

/**
 * A thread that catches any exceptions and notifies the NBGlobalListener
 * returned by getNBGlobalListener().
 */
public abstract class ProtectedThread extends Thread
{
   public ProtectedThread()
   {
   }

   public ProtectedThread(String name)
   {
      super(name);
   }

   /** Should return an NBGlobalListener that will be notified in case of an exception in the thread */
   public abstract NBGlobalListener getNBGlobalListener();

   /** To be implemented by the subclass instead of run(). */
   public abstract void runprotected();

   /**
    * <code>Thread</code> override, do not override. This method handles the
    * catching of exceptions and calling the NBGlobalListener.
    */
   public void run()
   {
      // Catching Throwable includes Errors. Nothing is rethrown, so the thread ends normally and
      // the default uncaught handler never runs.
      try
      {
         runprotected();
      }
      catch (Throwable ex)
      {
         if (BuildConfig.DEBUG)
         {
            System.out.println("Exception in ProtectedThread subclass");
            ex.printStackTrace();
         }

         // Let the interested listener know that an exception has occured
         NBGlobalListener nbProxy = getNBGlobalListener();
         // With no listener the failure is only printed, and only in DEBUG builds.
         if (nbProxy != null)
            nbProxy.onError(ex);
      }
   }
}
