// A stand-in for the taximeter app's bound service, for the tests and the start command: the
// taximeter app itself is not available here. It answers the transactions that
// app.util.TaximeterServiceProxy sends from its own state, which those calls change.
package com.welbenix.android.taximeter;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder of the taximeter stand-in. Every field is its state; tests and the start command read and
 * set them directly.
 */
public final class TaximeterServiceStandIn extends Binder {
    // Transaction codes, as TaximeterServiceProxy numbers them.
    static final int IS_RUNNING = 1;
    static final int DISCONNECT = 2;
    static final int GET_VERSION_NAME = 3;
    static final int GET_API_VERSION = 4;
    static final int IS_API_ENABLED = 5;
    static final int START_TAXIMETER = 6;
    static final int STOP_TAXIMETER = 7;
    static final int GET_DOWNLOAD_URL = 8;
    static final int IS_SEALED = 9;
    static final int GET_INSTALL_ID = 10;
    static final int IS_ALL_SETTINGS_LOCKED = 11;
    static final int LOCK = 12;
    static final int LOCK_ALL_SETTINGS = 13;
    static final int START_METER = 14;
    static final int UNLOCK = 15;
    static final int IS_PAUSED = 16;
    static final int UNLOCK_ALL_SETTINGS = 17;
    static final int GET_CURRENCY = 24;
    static final int APPLY_TARIFF = 25;
    static final int GET_MODEL = 26;
    static final int IS_CALIBRATED = 27;
    static final int IS_LOCKED = 28;
    static final int IS_CONNECTED = 29;
    static final int GET_SERIAL_NUMBER = 31;
    static final int CHECK_PASSWORD = 32;
    static final int IS_ENABLED = 37;
    static final int IS_METER_ON = 38;
    static final int HAS_PRINTER = 39;
    static final int IS_SIMULATION = 43;
    static final int GET_RECEIPT = 49;
    static final int QUERY_STRING = 53;

    // Settings of the device and of the taximeter's API.
    public String serialNumber = "SN-0001";
    public String installId = "install-0001";
    public String apiVersion = "1.2.0";
    public boolean apiEnabled = true;
    public String downloadUrl = "https://presets.example.org/tariffs";
    public String versionName = TaximeterStandIn.VERSION_NAME;
    public String model = "Stand-in";
    public String currency = "EUR";
    public String password = "0000";
    public String receipt = "";
    public boolean calibrated = true;
    public boolean connected = true;
    public boolean enabled = true;
    public boolean printer;
    public boolean simulation;
    public boolean sealed;
    /** Answers of queryString, by key; a missing key answers null. */
    public final Map<String, String> queries = new HashMap<>();

    // State that the calls change.
    public boolean running;
    public boolean meterOn;
    public boolean paused;
    public boolean locked;
    public boolean allSettingsLocked;
    /** The last tariff applyTariff received, or null. */
    public String tariff;
    /** The package that last called startTaximeter, or null. */
    public String startedBy;
    /** How often a client called disconnect. */
    public int disconnects;

    public TaximeterServiceStandIn() {
        // No attachInterface: queryLocalInterface stays null, so clients go through the proxy.
    }

    @Override
    public String getInterfaceDescriptor() {
        return ITaximeterService.DESCRIPTOR;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code < IS_RUNNING || code > QUERY_STRING) {
            return super.onTransact(code, data, reply, flags);
        }
        // Checked before anything changes, as a generated stub does.
        data.enforceInterface(ITaximeterService.DESCRIPTOR);
        switch (code) {
            case IS_RUNNING:
                return replyBoolean(reply, running);
            case DISCONNECT:
                disconnects++;
                reply.writeNoException();
                return true;
            case GET_VERSION_NAME:
                return replyString(reply, versionName);
            case GET_API_VERSION:
                return replyString(reply, apiVersion);
            case IS_API_ENABLED:
                return replyBoolean(reply, apiEnabled);
            case START_TAXIMETER:
                startedBy = data.readString();
                running = true;
                return replyBoolean(reply, true);
            case STOP_TAXIMETER:
                running = false;
                meterOn = false;
                paused = false;
                reply.writeNoException();
                return true;
            case GET_DOWNLOAD_URL:
                return replyString(reply, downloadUrl);
            case IS_SEALED:
                return replyBoolean(reply, sealed);
            case GET_INSTALL_ID:
                return replyString(reply, installId);
            case IS_ALL_SETTINGS_LOCKED:
                return replyBoolean(reply, allSettingsLocked);
            case LOCK: {
                // Locking succeeds once; a second lock without an unlock fails.
                boolean ok = !locked;
                locked = true;
                return replyBoolean(reply, ok);
            }
            case LOCK_ALL_SETTINGS: {
                // The settings lock needs the plain lock first.
                boolean ok = locked && !allSettingsLocked;
                allSettingsLocked = allSettingsLocked || ok;
                return replyBoolean(reply, ok);
            }
            case UNLOCK: {
                // The plain lock stays while the settings lock holds.
                boolean ok = locked && !allSettingsLocked;
                locked = locked && !ok;
                return replyBoolean(reply, ok);
            }
            case UNLOCK_ALL_SETTINGS: {
                boolean ok = allSettingsLocked;
                allSettingsLocked = false;
                return replyBoolean(reply, ok);
            }
            case START_METER:
                // The meter runs only inside a running taximeter.
                meterOn = running;
                return replyBoolean(reply, meterOn);
            case IS_PAUSED:
                return replyBoolean(reply, paused);
            case GET_CURRENCY:
                return replyString(reply, currency);
            case APPLY_TARIFF:
                tariff = data.readString();
                return replyBoolean(reply, true);
            case GET_MODEL:
                return replyString(reply, model);
            case IS_CALIBRATED:
                return replyBoolean(reply, calibrated);
            case IS_LOCKED:
                return replyBoolean(reply, locked);
            case IS_CONNECTED:
                return replyBoolean(reply, connected);
            case GET_SERIAL_NUMBER:
                return replyString(reply, serialNumber);
            case CHECK_PASSWORD:
                return replyBoolean(reply, password != null && password.equals(data.readString()));
            case IS_ENABLED:
                return replyBoolean(reply, enabled);
            case IS_METER_ON:
                return replyBoolean(reply, meterOn);
            case HAS_PRINTER:
                return replyBoolean(reply, printer);
            case IS_SIMULATION:
                return replyBoolean(reply, simulation);
            case GET_RECEIPT:
                return replyString(reply, receipt);
            case QUERY_STRING:
                return replyString(reply, queries.get(data.readString()));
            default:
                // A code the proxy never sends.
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static boolean replyBoolean(Parcel reply, boolean value) {
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
    }

    private static boolean replyString(Parcel reply, String value) {
        reply.writeNoException();
        reply.writeString(value);
        return true;
    }
}
