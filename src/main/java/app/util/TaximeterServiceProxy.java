/*
 * Client-side Binder proxy for the taximeter service: each method packs its call into a Parcel,
 * sends it through the stored binder and decodes the reply. Every method follows the same order.
 * It obtains two pooled parcels, writes the interface token and any string argument, and transacts
 * with a method-specific code. It then rethrows any exception the service wrote, reads the result
 * and recycles both parcels in finally. Strings are returned as read and booleans arrive as ints.
 * The binder is the only state, and each call blocks the calling thread until the service replies.
 */
package app.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welbenix.android.taximeter.ITaximeterService;

/**
 * Proxy para el servicio Stub de ITaximeterService.
 */
public final class TaximeterServiceProxy implements ITaximeterService {
   /**
    * Binder of the bound service; every transaction goes through it, and asBinder hands back this
    * same object.
    */
   private IBinder remote;

   public TaximeterServiceProxy(IBinder remote) {
      // Stored as is; a null binder makes the first call throw NullPointerException.
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      // Returns the underlying remote object so the interface can be passed on through Binder.
      return this.remote;
   }

   @Override
   public String getVersionName()  throws RemoteException {
      // Both parcels come from Parcel's pool, so finally recycles them even when transact or
      // readException throws, and they must not be used afterwards.
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         // The service side enforces this token before it reads arguments, so the token must equal
         // the interface descriptor exactly or the call fails.
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 3 selects the remote method, and flag 0 makes the call two-way, blocking until the
         // reply is written.
         this.remote.transact(3, data, reply, 0);
         // This must come before reading the result: it consumes the exception header and rethrows
         // any exception the service reported.
         reply.readException();
         // Returns null if the service wrote a null string.
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String queryString(String value) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Arguments follow the token in the order the service reads them; writing them in another
         // order would shift every value.
         data.writeString(value);
         this.remote.transact(53, data, reply, 0);
         reply.readException();
         // The reply holds only the string, read after the exception header.
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isRunning() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         this.remote.transact(1, data, reply, 0);
         reply.readException();
         // Booleans arrive as ints: 0 gives false, and any other value, normally 1, gives true.
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isConnected() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Codes are not in source order. Each number pairs with one remote method, so it must
         // stay with that method when code is moved.
         this.remote.transact(29, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isEnabled() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Nothing is cached; each call asks the service again, so two calls can return different
         // answers.
         this.remote.transact(37, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getSerialNumber() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         this.remote.transact(31, data, reply, 0);
         reply.readException();
         // Can be null when the service writes a null string, so callers must handle that.
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isLocked() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // A dead remote process surfaces here as a RemoteException, a DeadObjectException, rather
         // than as a false result.
         this.remote.transact(28, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isPaused() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 16 goes over the wire; only this number, not the method name, tells the service
         // what to run.
         this.remote.transact(16, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isCalibrated() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Like every call here, this blocks until the service replies, so a slow service stalls
         // the calling thread.
         this.remote.transact(27, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isSimulation() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The int is read only after readException returns normally, so a reported error never
         // reaches the decoding step.
         this.remote.transact(43, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getCurrency() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The currency string is passed through unchanged, with no parsing or validation on this
         // side.
         this.remote.transact(24, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean hasPrinter() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // This query takes no arguments, so the data parcel holds only the token.
         this.remote.transact(39, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isMeterOn() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // readInt reads four bytes directly after the exception header, so the service must write
         // exactly one int for this code.
         this.remote.transact(38, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean checkPassword(String password) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The password is written as a plain string, the only argument after the token.
         data.writeString(password);
         this.remote.transact(32, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getModel() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         this.remote.transact(26, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         // The reply is recycled before data; both are released either way.
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean applyTariff(String tariff) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The tariff text is sent unchanged, and the int reply is decoded as the boolean result,
         // nonzero meaning true.
         data.writeString(tariff);
         this.remote.transact(25, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean startMeter() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The call sends nothing besides the token; the boolean result is whatever the service
         // writes for code 14.
         this.remote.transact(14, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getReceipt() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 49 returns the receipt text exactly as read from the reply.
         this.remote.transact(49, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public void disconnect() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 2 sends an empty argument list, and the call still blocks until the service
         // finishes.
         this.remote.transact(2, data, reply, 0);
         // No result, but the reply is still read so a remote exception reaches the caller.
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getApiVersion() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 4; the version string is read right after the exception header.
         this.remote.transact(4, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isApiEnabled() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 5; the int reply is decoded so that any nonzero value reads as enabled.
         this.remote.transact(5, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean startTaximeter(String packageName) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // The caller's package, so the taximeter knows who started it.
         data.writeString(packageName);
         // Code 6; the service reads the package name after checking the token.
         this.remote.transact(6, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public void stopTaximeter() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         this.remote.transact(7, data, reply, 0);
         // No value is read after the exception header, and the method returns void.
         reply.readException();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getDownloadUrl() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 8; the reply string is returned unparsed, so callers must treat it as plain text.
         this.remote.transact(8, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isSealed() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 9; only the int is read, so any extra reply data is ignored.
         this.remote.transact(9, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public String getInstallId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 10 returns the install id string as the service wrote it, possibly null.
         this.remote.transact(10, data, reply, 0);
         reply.readException();
         return reply.readString();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean isAllSettingsLocked() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 11 reads the all-settings state, while lockAllSettings and unlockAllSettings use
         // codes 13 and 17.
         this.remote.transact(11, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean lock() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 12, paired with unlock at 15; the int reply is decoded as the call's boolean
         // result.
         this.remote.transact(12, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean lockAllSettings() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 13; the boolean result comes straight from the service's int reply.
         this.remote.transact(13, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean unlock() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 15 sends only the token, with no password, before reading the int reply.
         this.remote.transact(15, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }

   @Override
   public boolean unlockAllSettings() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.welbenix.android.taximeter.ITaximeterService");
         // Code 17; the finally block recycles both parcels even when readException throws.
         this.remote.transact(17, data, reply, 0);
         reply.readException();
         return 0 != reply.readInt();
      } finally {
         reply.recycle();
         data.recycle();
      }
   }
}
