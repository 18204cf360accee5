/*
 * Stand-in for the platform's hidden android.content.pm.IPackageInstallObserver, which later
 * platforms (and so android-all 15) no longer have: the callback through which the package
 * manager reports the result of an install request.
 */
package android.content.pm;

import android.os.RemoteException;

public interface IPackageInstallObserver {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike the platform's AIDL Stub, this one extends no Binder and has no asInterface.
     */
    abstract class Stub implements IPackageInstallObserver {
    }
}
