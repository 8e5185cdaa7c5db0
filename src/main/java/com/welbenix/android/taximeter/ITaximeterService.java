/*
 * Declares the remote calls this app makes on the taximeter app's bound service. Every method
 * crosses the binder and can throw RemoteException when the remote side fails. Boolean results
 * report a state or whether an action succeeded, and String results carry values read from the
 * taximeter.
 */
package com.welbenix.android.taximeter;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The taximeter app's bound service interface (its AIDL), as this app calls it.
 */
public interface ITaximeterService extends IInterface {
    /** Interface token of every transaction; the service checks it first. */
    String DESCRIPTOR = "com.welbenix.android.taximeter.ITaximeterService";

    boolean isRunning() throws RemoteException;

    String getVersionName() throws RemoteException;

    boolean startMeter() throws RemoteException;

    boolean isPaused() throws RemoteException;

    String getCurrency() throws RemoteException;

    /**
     * PresetUpdateTaskTest expects the downloaded preset text to arrive here unchanged as the
     * tariff.
     */
    boolean applyTariff(String tariff) throws RemoteException;

    String getModel() throws RemoteException;

    boolean isCalibrated() throws RemoteException;

    boolean isLocked() throws RemoteException;

    boolean isConnected() throws RemoteException;

    /**
     * MainScreenTest expects this value in the serial_number view, and PresetUpdateTaskTest
     * expects it to be stored encrypted after a preset is installed.
     */
    String getSerialNumber() throws RemoteException;

    boolean checkPassword(String password) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isMeterOn() throws RemoteException;

    boolean hasPrinter() throws RemoteException;

    boolean isSimulation() throws RemoteException;

    String getReceipt() throws RemoteException;

    String queryString(String value) throws RemoteException;

    /** Tells the service that this client is done before it unbinds. */
    void disconnect() throws RemoteException;

    String getApiVersion() throws RemoteException;

    boolean isApiEnabled() throws RemoteException;

    /** Starts the taximeter app on behalf of the given package; true if it was started. */
    boolean startTaximeter(String packageName) throws RemoteException;

    void stopTaximeter() throws RemoteException;

    String getDownloadUrl() throws RemoteException;

    boolean isSealed() throws RemoteException;

    String getInstallId() throws RemoteException;

    boolean isAllSettingsLocked() throws RemoteException;

    /**
     * LockTest expects a plain lock to set only the locked flag, while a lock-all also sets the
     * all-settings flag read by isAllSettingsLocked.
     */
    boolean lock() throws RemoteException;

    boolean lockAllSettings() throws RemoteException;

    boolean unlock() throws RemoteException;

    boolean unlockAllSettings() throws RemoteException;
}
