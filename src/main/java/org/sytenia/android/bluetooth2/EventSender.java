/*
 * Forwards events to a settable BaseDriver through sendCommand, filling absent arguments with 0,
 * 0.0f or null; every other overload funnels into the five-argument form.
 */
package org.sytenia.android.bluetooth2;

public final class EventSender {
   private BaseDriver target;

   public void send(final int evt) {
      this.send(evt, 0, 0.0f, null, null);
   }

   public void send(final int evt, final int value) {
      this.send(evt, value, 0.0f, null, null);
   }

   public void send(final int evt, final int value1, final float value2, final Object data, final ValueListener listener) {
      // Until setTarget supplies a driver, or after it is set back to null, events are silently
      // dropped.
      if (this.target != null) {
         this.target.sendCommand(evt, value1, value2, data, listener);
      }
   }

   public void send(final int evt, final int value1, final float value2, final ValueListener listener) {
      this.send(evt, value1, value2, null, listener);
   }

   public void send(final int evt, final int value, final Object data) {
      this.send(evt, value, 0.0f, data, null);
   }

   public void send(final int evt, final ValueListener listener) {
      this.send(evt, 0, 0.0f, null, listener);
   }

   public void setTarget(final BaseDriver d) {
      this.target = d;
   }
}
