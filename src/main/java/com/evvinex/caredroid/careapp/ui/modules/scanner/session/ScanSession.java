/*
 * Holds one scanning session: its id, type, optional metadata and the list of scan records. It
 * keeps a JSON info file for the session on disk, under a folder supplied by ScanCache. Creating a
 * session makes the folder and writes the file, and each add, remove or metadata change updates
 * the state and then rewrites the whole file. load reads the file back through the ScanInfo
 * deserializer and reattaches the manager and cache, which are never written. A single static lock
 * guards list changes and file writes across all sessions.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * This class maintains information about a scanning session.
 * 
 */
public class ScanSession
{
    /**
     * Session-level type, written by name under "type"; it is a separate enum from
     * ScanInfo.ScanType, which tags each scan.
     */
    public enum Type {
        MEDICATION_SCAN,
        MEDICATION_UNWARP_PROTO_SCAN,
        INSURANCE_CARD_SCAN,
        DRIVER_LICENCE_CARD_SCAN

    }

    /**
     * Static, so it is shared by every session; the add and remove methods hold it and then call
     * updateInfos, which takes it again, as Java's reentrant monitors allow.
     */
    public static final Object sLock = new Object();

    /**
     * Read back element by element through ScanInfoDeserializer, so entries of a scan type it does
     * not map come back as null.
     */
    @Expose
    @SerializedName ("infos")
    public ArrayList<ScanInfo> mScanInfo = new ArrayList<ScanInfo>();

    @Expose
    @SerializedName ("id")
    public String mId;

    @Expose
    @SerializedName ("type")
    public Type mType;

    @Expose
    @SerializedName ("metadata")
    public String mMetadata; // used to store additional data to the session

    public ScanCache mScanCache;
    public ScanSessionManager mScanSessionManager;

    public ScanSession(final ScanSessionManager scanSessionManager, final Type type){
        mType = type;
        mScanSessionManager = scanSessionManager;
        // The cache is looked up from the manager's context, so the manager must be set first.
        mScanCache = ScanCache.get(mScanSessionManager.getContext());
        // The id must exist before the folder and info file paths are built from it.
        mId = String.valueOf(UUID.randomUUID());

        final String scanSessionPath = mScanCache.getScanSessionFolderPath(mId);

        final File scanSessionDirectory = new File(scanSessionPath);

        if (!scanSessionDirectory.exists()) {
            final boolean success = scanSessionDirectory.mkdirs();

            // If mkdirs fails the constructor throws, so no session object is returned without its
            // folder.
            if (!success) {
                throw new IllegalStateException("Failed to create scan session directory");
            }

            ScanLog.d("Scan cache has been created in: " + scanSessionPath);
        }

        // Writes the initial info file last, once id, type and cache are set; a write failure here
        // is only logged.
        updateInfos();

        ScanLog.d("Scan path: " + scanSessionPath);
        ScanLog.d("Scan session id: " + mId);
    }

    /**
     * Creates a new scan session.
     * 
     * @param scanSessionManager
     *            The scan session manager.
     * @param type
     *            The type of this session.
     * 
     * @return The new session.
     */
    public static ScanSession create(final ScanSessionManager scanSessionManager, final Type type){
        return new ScanSession(scanSessionManager, type);
    }

    /**
     * Deserialize a scan session from a file.
     * 
     * @param input
     *            The file input stream.
     * 
     * @return The scan session
     */
    public static ScanSession deserialize(final Reader input){
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        // Needed for the abstract ScanInfo elements in the infos list.
        builder.registerTypeAdapter(ScanInfo.class, new ScanInfo.ScanInfoDeserializer());
        Gson gson = builder.create();
        return gson.fromJson(input, ScanSession.class);
    }

    private String getScanSessionInfoFilePath(){
        return mScanCache.getScanSessionInfoFilePath(mId);
    }

    public static ScanSession load(final ScanSessionManager scanSessionManager,
                                   final String sessionId) throws Exception{
        InputStreamReader infoFileReaderStream = null;
        ScanSession result;

        try {
            ScanCache scanCache = ScanCache.get(scanSessionManager.getContext());
            final File scanSessionInfoFile = new File(scanCache.getScanSessionInfoFilePath(sessionId));

            // A missing info file is reported as ScanSessionFileNotFoundException carrying the
            // session id.
            if (!scanSessionInfoFile.exists()) {
                throw new ScanSessionFileNotFoundException("Root scan path is invalid "
                        + scanSessionInfoFile, sessionId);
            }

            infoFileReaderStream = new InputStreamReader(new FileInputStream(scanSessionInfoFile));
            result = ScanSession.deserialize(infoFileReaderStream);

            // Attach scan session manager to the newly loaded session
            result.mScanSessionManager = scanSessionManager;
            // Both are set here because deserialization does not fill these unexposed fields.
            result.mScanCache = scanCache;
        }
        finally {
            // Runs even when parsing throws; closeQuietly also accepts the null reader left when
            // opening the file fails.
            IOUtils.closeQuietly(infoFileReaderStream);
        }

        return result;
    }

    /**
     * Writes the session info file, logging any failure.
     */
    private void updateInfos(){
        // Rewrites the whole info file from the current state, since the stream truncates the old
        // content. Errors are logged, not thrown, so the file can fall behind memory.
        synchronized (sLock) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(new File(getScanSessionInfoFilePath()));
                String json = serialize();
                out.write(json.getBytes());
            }
            catch (Exception e) {
                ScanLog.e("Failed to update session infos", e);
            }
            finally {
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Adds an insurance card scan for this session.
     * 
     * @param cameraHost
     *            The camera host.
     * @param side
     *            The side scan.
     * @param scanResult
     *            The scan result.
     * @return The new insurance scan.
     */
    public CardScanInfo addInsuranceScan(final BaseScanCameraHost cameraHost,
                                        final CardScanInfo.Side side,
                                        final CardScanResult scanResult) throws Exception{
        synchronized (sLock) {
            final CardScanInfo card = CardScanInfo.builder(cameraHost, side, scanResult);
            // The scan is added before updateInfos so the rewritten file already contains it; if
            // the builder throws, neither the list nor the file changes.
            mScanInfo.add(card);
            updateInfos();
            ScanLog.i("Insurance scan information: " + card.toString());
            return card;
        }
    }


    /**
     * Adds a medication scan for this session.
     * 
     * @param cameraHost
     *            The camera host.
     * @return The new medication scan.
     */
    public MedicationScanInfo addMedicationScan(final BaseScanCameraHost cameraHost,
                                             final MedicationScanResult scanResult) throws Exception{
        synchronized (sLock) {
            final MedicationScanInfo medication = MedicationScanInfo.builder(cameraHost, scanResult);
            mScanInfo.add(medication);
            updateInfos();
            ScanLog.i("Medication scan information: " + medication.toString());
            return medication;
        }
    }

    /**
     * Closes the session.
     * 
     * @throws Exception
     *             When an error occurs.
     */
    public void close() throws Exception{
        // Same write as updateInfos, but the exception is passed on so the caller learns that the
        // final save failed.
        synchronized (sLock) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(getScanSessionInfoFilePath()));
                String json = serialize();
                out.write(json.getBytes());
            }
            finally {
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Gets the session's id.
     * 
     * @return The session id.
     */
    public String getId(){
        return mId;
    }

    public String getMetadata() {
        return mMetadata;
    }

    /**
     * Linear search returning the first scan whose id matches, or null when none does;
     * TextUtils.equals also copes with a null scanId.
     */
    public ScanInfo getScan(final String scanId){
        synchronized (sLock) {
            ScanInfo scanInfo = null;

            for (ScanInfo scan : mScanInfo) {
                if (TextUtils.equals(scanId, scan.getScanId())) {
                    scanInfo = scan;
                    break;
                }
            }

            return scanInfo;
        }
    }

    /**
     * Returns the live list, not a copy, and without the lock; a null list is first replaced by an
     * empty one so callers never see null.
     */
    public ArrayList<ScanInfo> getScanInfoList(){
        if (mScanInfo == null) {
            mScanInfo = new ArrayList<ScanInfo>();
        }

        return mScanInfo;
    }

    public ScanSessionManager getScanSessionManager(){
        return mScanSessionManager;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Removes the specified scan from the session.
     * 
     * @param scanInfo
     *            The scan.
     */
    public void removeScan(final ScanInfo scanInfo){
        synchronized (sLock) {
            // Remove scan image
            final File scanImageFile = mScanCache.getImageFile(scanInfo);

            if (scanImageFile.exists()) {
                scanImageFile.delete();
            }

            // Remove scan info
            final File scanInfoFile = mScanCache.getInfoFile(scanInfo);

            if (scanInfoFile.exists()) {
                scanInfoFile.delete();
            }

            removeScan(scanInfo.getScanId());
            updateInfos();
        }
    }

    /**
     * Serializes this scan session.
     * 
     * @return The serialized data.
     */
    public String serialize(){
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        // Only @Expose fields are written; list elements are written with their runtime class, so
        // subclass fields and scan_type appear for reading back.
        return gson.toJson(this, ScanSession.class);
    }

    /**
     * Stores the string as given and saves it at once; updateInfos takes the lock for the write.
     */
    public void setMetadata(final String jsonAdditionalInformation){
        mMetadata = jsonAdditionalInformation;
        updateInfos();
    }

    private void removeScan(final String scanId){
        // Uses the iterator's remove to delete while looping, and removes every match rather than
        // stopping at the first; callers hold sLock.
        for (final Iterator<ScanInfo> iterator = mScanInfo.iterator(); iterator.hasNext();) {
            final ScanInfo scan = iterator.next();

            if (TextUtils.equals(scanId, scan.getScanId())) {
                iterator.remove();
            }
        }
    }
}
