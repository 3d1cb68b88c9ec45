/*
 * Binder interface through which the recognition service pushes events, each an int type plus an
 * optional Bundle, back to a client. Stub is the receiving side: it unpacks an incoming
 * transaction and calls the local onEvent. Proxy is the sending side: it packs the same arguments
 * into a Parcel and calls transact on the remote binder. The Parcel layout must agree on both
 * sides: interface token, int type, a 0/1 presence flag, then the Bundle only when the flag is 1.
 */
package com.cm.speech.asr;

import android.os.IBinder;

/**
 * service 回传消息
 *
 */
public interface ISpeechRecognizerListener extends android.os.IInterface {
    void onEvent(int type, android.os.Bundle params) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements com.cm.speech.asr.ISpeechRecognizerListener {
        private static final java.lang.String DESCRIPTOR = "com.cm.speech.asr.ISpeechRecognizerListener";

        /**
         * Transaction code shared by Stub.onTransact and Proxy.onEvent; both sides must use the
         * same value or the call falls through to super.onTransact.
         */
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that marshals each call across processes.
         */
        public static com.cm.speech.asr.ISpeechRecognizerListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cm.speech.asr.ISpeechRecognizerListener))) {
                return ((com.cm.speech.asr.ISpeechRecognizerListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    // Checks the token written by writeInterfaceToken in Proxy.onEvent, so a
                    // parcel meant for another interface is rejected before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.Bundle _arg1;
                    // A 0 flag stands for a null Bundle, mirroring the flag Proxy writes, so null
                    // params arrive as null rather than as an empty Bundle.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEvent(_arg0, _arg1);
                    // Tells the caller's readException that no exception occurred.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.cm.speech.asr.ISpeechRecognizerListener {
            private IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(int type, android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: it returns after the remote onEvent
                    // finishes, and readException then rethrows any exception the remote side
                    // reported.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
