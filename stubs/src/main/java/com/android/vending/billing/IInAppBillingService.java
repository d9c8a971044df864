// Stand-in for Google Play's in-app billing v3 interface (IInAppBillingService.aidl), written by
// hand with only the members the app calls. Transaction codes follow the order of the v3 AIDL.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Google Play in-app billing service, version 3, as seen by a client.
 */
public interface IInAppBillingService extends IInterface {

    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Service-side base; asInterface gives clients a local Stub or a Proxy over the binder.
     */
    public static abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * The codes skip FIRST_CALL_TRANSACTION + 1, which in Google's v3 AIDL is getSkuDetails.
         * This stub declares no such method, so a call with that code matches no case in
         * onTransact and goes to super.onTransact, where it gets no answer from this service.
         * Google's generated Stub unpacks it and returns the SKU details Bundle.
         */
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when obj lives in this process, otherwise a Proxy; null for null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isBillingSupported: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                int result = isBillingSupported(apiVersion, packageName, type);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getBuyIntent: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String sku = data.readString();
                String type = data.readString();
                String developerPayload = data.readString();
                Bundle result = getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
                reply.writeNoException();
                writeBundle(reply, result);
                return true;
            }
            case TRANSACTION_getPurchases: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                String continuationToken = data.readString();
                Bundle result = getPurchases(apiVersion, packageName, type, continuationToken);
                reply.writeNoException();
                writeBundle(reply, result);
                return true;
            }
            case TRANSACTION_consumePurchase: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String purchaseToken = data.readString();
                int result = consumePurchase(apiVersion, packageName, purchaseToken);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A Bundle travels as a presence flag (0 or 1) followed by its contents.
         */
        static void writeBundle(Parcel reply, Bundle bundle) {
            if (bundle != null) {
                reply.writeInt(1);
                bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        static Bundle readBundle(Parcel reply) {
            if (reply.readInt() != 0) {
                return Bundle.CREATOR.createFromParcel(reply);
            }
            return null;
        }

        /**
         * Client side of a service in another process: each call is one binder transaction.
         */
        private static class Proxy implements IInAppBillingService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(sku);
                    data.writeString(type);
                    data.writeString(developerPayload);
                    remote.transact(TRANSACTION_getBuyIntent, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    data.writeString(continuationToken);
                    remote.transact(TRANSACTION_getPurchases, data, reply, 0);
                    reply.readException();
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(purchaseToken);
                    remote.transact(TRANSACTION_consumePurchase, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
