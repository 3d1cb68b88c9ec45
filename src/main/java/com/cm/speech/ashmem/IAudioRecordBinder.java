/*
 * Defines a Binder contract with five calls (register, unregister, read, loc, sendScanDataInfo) as
 * a hand-written Stub and Proxy pair in the usual AIDL shape. A caller turns an IBinder into this
 * interface through asInterface. In the same process it gets the Stub object itself; otherwise it
 * gets a Proxy. The Proxy writes the interface token and the arguments into a Parcel, transacts
 * under a fixed code, then reads the reply. onTransact on the Stub checks the token, reads the
 * arguments in the same order, calls the abstract method and writes the results back, so each
 * Proxy method and its switch case must keep the same field order.
 */
package com.cm.speech.ashmem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioRecordBinder extends IInterface {
    public static abstract class Stub extends Binder implements IAudioRecordBinder {
        private static final String DESCRIPTOR = "com.cm.speech.ashmem.IAudioRecordBinder";
        /**
         * The Proxy and onTransact share these codes, so one side cannot change a code without the
         * other; numbering starts at 1, the value of FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_read = 3;
        static final int TRANSACTION_loc = 4;
        static final int TRANSACTION_sendScanDataInfo = 5;

        public Stub() {
            // Registering the object under DESCRIPTOR is what lets queryLocalInterface hand back
            // this object to callers in the same process, so their calls skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAudioRecordBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // This returns non-null only for a binder living in this process; a remote binder
                // yields null and gets wrapped in a Proxy.
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (IAudioRecordBinder) ((iInterface != null && iInterface instanceof IAudioRecordBinder) ? (IAudioRecordBinder) iInterface
                        : new Proxy(binder));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // The framework's descriptor query is answered before any token check, because
                // that request carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register: {
                    // enforceInterface throws a SecurityException when the token written by the
                    // caller differs from DESCRIPTOR, so mismatched clients are rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] info = data.createByteArray();
                    // The boolean travels as an int, and any nonzero value counts as true; the
                    // Proxy writes 1 or 0.
                    boolean useBF = data.readInt() != 0 ? true : false;
                    register(info,useBF);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    unregister();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's buffer is copied in, filled by read, and the whole array is
                    // sent back after the count, which is the order in which the Proxy reads it.
                    byte[] seq = data.createByteArray();
                    int offset = data.readInt();
                    int size = data.readInt();
                    int read = read(seq, offset, size);
                    reply.writeNoException();
                    reply.writeInt(read);
                    reply.writeByteArray(seq);
                    return true;
                }
                case TRANSACTION_loc: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] b = data.createByteArray();
                    int retval = loc(b);
                    reply.writeNoException();
                    reply.writeInt(retval);
                    return true;
                }
                case TRANSACTION_sendScanDataInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int sequenceNumber = data.readInt();
                    int retval = sendScanDataInfo(sequenceNumber);
                    reply.writeNoException();
                    reply.writeInt(retval);
                    return true;
                }
            }
            // Codes not handled here fall through to the Binder default, which returns false for
            // an unknown code.
            return super.onTransact(code, data, reply, flags);
        }


        private static class Proxy implements IAudioRecordBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void register(byte[] param, boolean useBF) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(param);
                    int i = useBF ? 1 :0;
                    _data.writeInt(i);
                    // Flags of 0 make this a synchronous call: the thread blocks until the remote
                    // onTransact has written its reply.
                    mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    // If the remote side wrote an exception instead of writeNoException, it is
                    // rethrown here, before any result fields are read.
                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, so they are released even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int len;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buffer);
                    _data.writeInt(offset);
                    _data.writeInt(length);

                    mRemote.transact(TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    len = _reply.readInt();
                    // The returned array is copied into the caller's array in place.
                    // Parcel.readByteArray throws if its length differs from buffer.length, which
                    // is why the Stub echoes back the same array it received.
                    _reply.readByteArray(buffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return len;
            }

            @Override
            public int loc(byte[] param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int retval;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(param);
                    mRemote.transact(TRANSACTION_loc, _data, _reply, 0);
                    _reply.readException();
                    retval = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return retval;
            }

            @Override
            public int sendScanDataInfo(int sequenceNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int retval;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sequenceNumber);

                    mRemote.transact(TRANSACTION_sendScanDataInfo, _data, _reply, 0);
                    _reply.readException();
                    retval = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return retval;
            }
        }
    }

    /**
     * 打开BF数据
     */
    void register(byte[] username,boolean useBF) throws RemoteException;

    /**
     * 关闭BF数据
     */
    void unregister() throws RemoteException;

    /**
     * 读取全部或者部分数据
     */
    int read(byte[] buffer, int offset, int length) throws RemoteException;

    /**
     * The array is sent as is, and the remote int result is returned unchanged.
     */
    int loc(byte[] params) throws RemoteException;

    /**
     * 扫描模式下 再次发送扫描指令
     */
    int sendScanDataInfo(int sequenceNumber) throws RemoteException;
}
