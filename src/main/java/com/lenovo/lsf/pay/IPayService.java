/*
 * Binder contract for a single pay call that sends a query string and an optional IPayObserver for
 * the result. Stub decodes calls on the service side and Proxy encodes them on the client side.
 * Both must use the same descriptor, transaction code and argument order.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayService extends IInterface {

	public static abstract class Stub extends Binder implements IPayService {
		private static final String DESCRIPTOR = "com.lenovo.lsf.pay.IPayService";

		static final int TRANSACTION_pay = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the same-process object when queryLocalInterface finds one that implements
		 * IPayService, otherwise a Proxy. A null binder gives null.
		 */
		public static IPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IPayService)) {
				return (IPayService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Reads the string, then the observer binder, matching the order Proxy writes them. A
			// null binder arrives as a null observer.
			case TRANSACTION_pay:
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				IPayObserver _arg1 = IPayObserver.Stub
						.asInterface(data.readStrongBinder());
				pay(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPayService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Blocks until the service's pay returns and rethrows any exception it reported
			 * through readException. Both parcels are recycled in finally.
			 */
			public void pay(String queryString, IPayObserver observer)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(queryString);
					_data.writeStrongBinder(observer != null ? observer
							.asBinder() : null);
					mRemote.transact(TRANSACTION_pay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void pay(String param, IPayObserver observer) throws RemoteException;
}
