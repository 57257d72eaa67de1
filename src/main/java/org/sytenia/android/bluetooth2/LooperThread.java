/*
 * Runs a looper thread that owns a ClientHandler, and lets other threads wait on a one-shot latch
 * until that handler exists.
 */
package org.sytenia.android.bluetooth2;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class LooperThread extends Thread {
   private final CountDownLatch ready;
   private ClientHandler handler;
   final ClientLink link;

   LooperThread(final ClientLink link) {
      this.ready = new CountDownLatch(1);
      this.link = link;
   }

   ClientHandler awaitHandler() {
      try {
         this.ready.await();
      }
      catch (InterruptedException ex) {}
      return this.handler;
   }

   @Override
   public void run() {
      Looper.prepare();
      this.handler = new ClientHandler(this.link);
      this.ready.countDown();
      Looper.loop();
   }
}
