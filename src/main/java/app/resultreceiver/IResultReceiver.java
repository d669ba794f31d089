/*
 * Binder plumbing for a result-receiver interface. asInterface turns an IBinder into an
 * IResultReceiver, handing back the stub itself when the binder lives in this process and
 * otherwise wrapping it in a proxy. The stub registers itself under the interface descriptor when
 * it is built, which is what lets that lookup succeed. onTransact unpacks an incoming call into a
 * result code and an optional Bundle, then passes them to the resultReceiver field, which must
 * hold a receiver by the time a call arrives.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public interface IResultReceiver extends IInterface {

    public static abstract class ResultReceiverStub extends Binder
            implements IResultReceiver {

        /**
         * Returns null for a null binder. A binder in the same process yields the stub object
         * directly, so calls skip parceling, while any other binder is wrapped in a proxy.
         */
        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface != null
                    && iInterface instanceof IResultReceiver) {
                return (IResultReceiver) iInterface;
            }
            return new ResultReceiverProxy(iBinder);
        }

        public ResultReceiver resultReceiver;

        public ResultReceiverStub() {
            // Attaching the descriptor here is what allows queryLocalInterface in asInterface to
            // find this object for callers in the same process.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle;
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    // Answers an interface query with the descriptor, so the other side can check
                    // which interface it reached.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                }
            }
            // Only FIRST_CALL_TRANSACTION is handled here. Any other code goes to Binder.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Parcel.enforceInterface throws a SecurityException unless the caller wrote this same
            // descriptor first.
            data.enforceInterface("android.support.v4.os.IResultReceiver");
            final int resultCode = data.readInt();
            // The int before the Bundle is a presence flag. Zero means no bundle was written and
            // null is delivered, and any other value means a Bundle follows in the parcel.
            bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            // The result goes to the receiver the stub serves. With a handler, ResultReceiver.send
            // posts delivery to the handler's thread, so the transaction returns without waiting
            // for it.
            resultReceiver.send(resultCode, bundle);
            return true;
        }

        /**
         * Wraps a binder from another process; it keeps only the binder and returns it from
         * asBinder.
         */
        public static class ResultReceiverProxy implements IResultReceiver {
            public IBinder remote;

            public ResultReceiverProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

    }

}
